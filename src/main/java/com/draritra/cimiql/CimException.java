package com.draritra.cimiql;

/**
 * A failure of the engine that a caller is expected to handle: a bad statement, a reply that
 * cannot be read, or a request that cannot be sent.
 */
public class CimException extends Exception {

    private static final long serialVersionUID = 1L;

    public CimException(final String message) {
        super(message);
    }

    /**
     * Wraps a lower-level failure, such as a parse or XPath error, and keeps it as the cause.
     */
    public CimException(final Throwable cause) {
        super(cause);
    }
}
