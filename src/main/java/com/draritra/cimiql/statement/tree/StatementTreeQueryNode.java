package com.draritra.cimiql.statement.tree;

import com.draritra.cimiql.query.Query;

import javax.swing.tree.TreeNode;

/**
 * This class represents a single tree node of a StatementTree.
 *
 */
public class StatementTreeQueryNode extends StatementTreeNode {

	private static final long serialVersionUID = 1L;

	private final Query fQuery;

	public StatementTreeQueryNode(Query query) {
		fQuery = query;
	}

	/**
	 * @return the parent query node, or null if this is the parent statement
	 *         node (or the root node)
	 */
	public StatementTreeQueryNode getParentNode() {
		// Returns null when the parent is the root node, which is not a query node.
		TreeNode node = getParent();
		return node instanceof StatementTreeQueryNode ? (StatementTreeQueryNode) node
				: null;
	}

	/**
	 * @return the parent statement node, which may be this
	 */
	public StatementTreeQueryNode getParentStatementNode() {
		// Walks up the chain until the parent is no longer a query node, returning the top query
		// node.
		StatementTreeQueryNode node = this;
		for (StatementTreeQueryNode parent = getParentNode(); parent != null; node = parent, parent = node
				.getParentNode()) {
		}
		return node;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.tree.DefaultMutableTreeNode#getRoot()
	 */
	@Override
	public StatementTreeRootNode getRoot() {
		return (StatementTreeRootNode) super.getRoot();
	}

	/**
	 * @return the child node
	 */
	public StatementTreeQueryNode setChildNode(Query query) {
		// Each query node has at most one child, so the chain stays linear.
		assert isLeaf();
		StatementTreeQueryNode node = new StatementTreeQueryNode(query);
		add(node);
		return node;
	}

	/**
	 * @return the first child node, or null if this is a leaf node
	 */
	public StatementTreeQueryNode getChildNode() {
		// Only the first child is returned, matching the one-child rule of setChildNode.
		if (isLeaf()) {
			return null;
		}
		return (StatementTreeQueryNode) getFirstChild();
	}

	/**
	 * @return query
	 */
	public Query getQuery() {
		return fQuery;
	}

	@Override
	public int hashCode() {
		int hash = super.hashCode();
		hash = 13 * hash + (fQuery == null ? 0 : fQuery.hashCode());
		return hash;
	}

	@Override
	public String toString() {
		return fQuery == null ? "" : fQuery.toString();
	}
}
