/*
 * Pairs the top operation token of a parsed query with the query text it came from; hashCode uses
 * both, while toString shows only the token's rendering.
 */
package com.draritra.cimiql.query;

/**
 * Represents a query: its operation token and the original query string.
 */
public final class Query {

    private final QueryToken fOperationToken;
    private final String fQueryString;

    public Query(QueryToken operationToken, String queryString) {
        fOperationToken = operationToken;
        fQueryString = queryString;
    }

    public String getQueryString() {
        return fQueryString;
    }

    public QueryToken getOperationToken() {
        return fOperationToken;
    }

    @Override
    public int hashCode() {
        int hash = 11;
        // Each part is null-safe here, although toString still needs a non-null token.
        hash = 13 * hash + ((fQueryString == null) ? 0 : fQueryString.hashCode());
        hash = 17 * hash + ((fOperationToken == null) ? 0 : fOperationToken.hashCode());

        return hash;
    }

    @Override
    public String toString() {
        return fOperationToken.toString();
    }

}
