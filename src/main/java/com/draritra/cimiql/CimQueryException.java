package com.draritra.cimiql;

import com.draritra.cimiql.query.QueryToken;

/**
 * A statement that does not compile. The message names the offending token, so the caller can find
 * it in the statement.
 */
public class CimQueryException extends CimException {

    private static final long serialVersionUID = 1L;

    /**
     * For message "Bad.", token "x" and statement "s", the text is "Bad. Token: x Statement: s".
     */
    public CimQueryException(final String statement, final String token, final String message) {
        super(new StringBuilder(message)
            .append(" Token: ").append(token)
            .append(" Statement: ").append(statement)
            .toString());
    }

    /**
     * The token is appended through its toString.
     */
    public CimQueryException(final String message, final QueryToken token) {
        super(new StringBuilder(message).append(" Token: ").append(token).toString());
    }
}
