package com.draritra.cimiql.statement.tree;

import com.draritra.cimiql.query.Query;

import org.apache.commons.lang3.StringUtils;

/**
 * This class represents a single tree node of a StatementTree representing a
 * complete CIM statement.
 * 
 */
public class StatementTreeStatementNode extends StatementTreeQueryNode {

  private static final long serialVersionUID = 1L;

  private final String fStatement;
  private final String fStatementName;

  public StatementTreeStatementNode(Query query, String statement, String statementName) {
    super(query);
    fStatement = statement;
    fStatementName = statementName;
  }

  /**
   * @return the stateTree statement
   */
  public String getStatement() {
    return fStatement;
  }

  /**
   * @return the stateTree statement name, which may be null
   */
  public String getStatementName() {
    return fStatementName;
  }

  @Override
  public int hashCode() {
    // Adds statement text and name to the class, children and query hash, so equal text with
    // another name hashes differently.
    int hash = super.hashCode();
    hash = 13 * hash + (fStatement == null ? 0 : fStatement.hashCode());
    hash = 17 * hash + (fStatementName == null ? 0 : fStatementName.hashCode());
    return hash;
  }

  @Override
  public String toString() {
    // A null or empty name prints as nothing, giving ":statement".
    return new StringBuilder(StringUtils.defaultIfEmpty(fStatementName, "")).append(':')
        .append(fStatement).toString();
  }
}
