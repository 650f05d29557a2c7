/*
 * Carries a parsed Query together with the statement tree node it belongs to; it has no factory
 * and is built directly from those two objects.
 */
package com.draritra.cimiql.query.tokens;

import com.draritra.cimiql.query.Query;
import com.draritra.cimiql.query.QueryToken;
import com.draritra.cimiql.statement.tree.StatementTreeQueryNode;

/**
 * Token that links a query to its statement tree node
 */
public final class MetaToken extends QueryToken {

    private final Query fQuery;
    private final StatementTreeQueryNode fStatementTreeNode;

    public MetaToken(Query query, StatementTreeQueryNode statementTreeNode) {
        fQuery = query;
        fStatementTreeNode = statementTreeNode;
    }

    public Query getQuery() {
        return fQuery;
    }

    public StatementTreeQueryNode getStatementTreeNode() {
        return fStatementTreeNode;
    }

    @Override
    public int hashCode() {
        // Both fields must be non-null, since hashCode calls through each of them.
        int hash = super.hashCode();

        hash = 15 * hash + fQuery.hashCode();
        hash = 19 * hash + fStatementTreeNode.hashCode();

        return hash;
    }

}
