package com.draritra.cimiql.statement.tree;

import java.util.Collections;
import java.util.List;

/**
 * This class represents the root node of a StatementTree.
 *
 */
public final class StatementTreeRootNode extends StatementTreeNode {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name
	 *            of the statement to get
	 * @return node
	 */
	public StatementTreeStatementNode getNamedStatementNode(String name) {
		// A null name never matches, and with duplicate names the first statement wins.
		for (StatementTreeStatementNode statementNode : getChildren()) {
			if (name != null && name.equals(statementNode.getStatementName())) {
				return statementNode;
			}
		}
		return null;
	}

	/**
	 * @return the statement nodes of this tree
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<StatementTreeStatementNode> getChildren() {
		return (List<StatementTreeStatementNode>) Collections.list(children());
	}

	@Override
	public String toString() {
		return getChildren().toString();
	}
}
