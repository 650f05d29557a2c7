/*
 * Base for the statement tree's nodes, built on Swing's DefaultMutableTreeNode. It narrows the
 * parent, root and last-leaf accessors to tree node types by casting, returns the children as a
 * List, and gives each node an id from a shared counter. hashCode combines the class with the
 * hashes of the children, so it recurses down the whole subtree and changes when children are
 * added or moved.
 */
package com.draritra.cimiql.statement.tree;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This abstract class represents a single node of a StatementTree.
 * 
 */
public abstract class StatementTreeNode extends DefaultMutableTreeNode {

  private static final long serialVersionUID = 1L;

  /**
   * AtomicInteger keeps ids unique even when nodes are created on several threads; ids start at 1.
   */
  private static final AtomicInteger sNextNodeId = new AtomicInteger(1);

  private final int fNodeId = sNextNodeId.getAndIncrement();

  /**
   * Unique Node Id
   */
  public final int getNodeId() {
    return fNodeId;
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.tree.DefaultMutableTreeNode#getParent()
   */
  @Override
  public StatementTreeNode getParent() {
    return (StatementTreeNode) super.getParent();
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.tree.DefaultMutableTreeNode#getRoot()
   */
  @Override
  public StatementTreeNode getRoot() {
    return (StatementTreeNode) super.getRoot();
  }

  /**
   * @return the child nodes of this node
   */
  @SuppressWarnings("unchecked")
  public List<? extends StatementTreeNode> getChildren() {
    return (List<StatementTreeNode>) Collections.list(children());
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.tree.DefaultMutableTreeNode#getLastLeaf()
   */
  @Override
  public StatementTreeQueryNode getLastLeaf() {
    return (StatementTreeQueryNode) super.getLastLeaf();
  }

  @SuppressWarnings("unchecked")
  @Override
  public int hashCode() {
    int hash = 11;
    hash = 17 * hash + getClass().hashCode();
    hash = 19 * hash + ((List<StatementTreeNode>) Collections.list(children())).hashCode();
    return hash;
  }
}
