package com.draritra.cimiql.statement.tree;

/**
 * This class represents a query node that is a NoOp for visual iteration
 * purposes.
 * 
 */
public final class StatementTreeNoOpQueryNode extends StatementTreeQueryNode implements INoOpNode {

  private static final long serialVersionUID = 1L;

  /**
   * Holds no query, so hashCode adds 0 for it and toString is empty.
   */
  public StatementTreeNoOpQueryNode() {
    super(null);
  }
}
