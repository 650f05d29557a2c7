package com.draritra.cimiql.statement.tree;

import com.draritra.cimiql.query.Query;

/**
 * This class represents a grammar tree of queries specified in a CIM
 * Statement.
 * <p/>
 * Query statements can be added to an existing tree, which may
 * include other Query statements.
 * 
 */
public final class StatementTree {

  private final StatementTreeRootNode fRoot;

  public StatementTree() {
    fRoot = new StatementTreeRootNode();
  }

  /**
   * @return node
   */
  public StatementTreeStatementNode addStatementNode(Query query, String statement,
      String statementName) {
    StatementTreeStatementNode node = new StatementTreeStatementNode(query, statement, statementName);
    fRoot.add(node);
    return node;
  }

  /**
   * Merge another StatementTree into this one.
   * 
   * @param tree
   *          the tree whose statements are added
   */
  public void mergeTree(StatementTree tree) {
    // add the other tree's statements to this tree; each node is moved since
    // a node can only have one parent
    for (StatementTreeStatementNode statementNode : tree.getRoot().getChildren()) {
      fRoot.add(statementNode);
    }
  }

  /**
   * @return the root node
   */
  public StatementTreeRootNode getRoot() {
    return fRoot;
  }

  @Override
  public int hashCode() {
    return getRoot().hashCode();
  }

  @Override
  public boolean equals(Object rh) {
    if (rh != null && rh instanceof StatementTree && hashCode() == rh.hashCode()) {
      return true;
    }
    return false;
  }
}
