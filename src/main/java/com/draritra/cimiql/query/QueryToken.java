package com.draritra.cimiql.query;

import com.draritra.cimiql.token.BaseToken;

import java.util.List;

/**
 * Represents a query token that is a part of a query.
 */
public abstract class QueryToken extends BaseToken<QueryToken> {

    /**
     * Leaf tokens use this constructor; composite tokens pass their components to the other one.
     */
    public QueryToken() {
        super();
    }

    /**
     * Creates new token with the provided components
     */
    public QueryToken(List<QueryToken> components) {
        super(components);
    }
}
