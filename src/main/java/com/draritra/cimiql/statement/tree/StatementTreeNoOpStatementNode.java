package com.draritra.cimiql.statement.tree;

/**
 * This class represents a statement node that is a NoOp, carrying only the
 * statement and name of another statement node.
 * 
 */
public final class StatementTreeNoOpStatementNode extends StatementTreeStatementNode implements INoOpNode {

  private static final long serialVersionUID = 1L;

  /**
   * Takes only the statement text and name, not the query or children of the original node.
   */
  public StatementTreeNoOpStatementNode(StatementTreeStatementNode originalNode) {
    super(null, originalNode.getStatement(), originalNode.getStatementName());
  }

  /**
   * Delegates to the statement node hash of statement, name, class and children.
   */
  @Override
  public int hashCode() {
    return super.hashCode();
  }
}
