package com.draritra.cimiql.query;

/**
 * Implementations are picked by matches, and createToken is called only for text that matches.
 */
public interface IQueryTokenFactory {

    /**
     * Whether this token factory handles particular query token
     * @param tokenQuery query token to be handled
     * @return true - handled | false - not handled
     */
    public boolean matches(String tokenQuery);

    /**
     * Creates particular instance of a query token
     * @param tokenQuery query token to be created
     * @param tokenIndex index of the token, that is, n-th token in a query
     * @return the created token
     */
    public QueryToken createToken(String tokenQuery, int tokenIndex);


}
