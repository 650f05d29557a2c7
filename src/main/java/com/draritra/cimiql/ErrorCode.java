package com.draritra.cimiql;

/**
 * Classifies the error of a result, so a caller can react to it without parsing the message.
 */
public enum ErrorCode {

    /**
     * The parser tests map HTTP 404, 501 and 503 to their own codes, 500 to HTTP_ERROR, and CIM
     * error 3 to INVALID_NAMESPACE.
     */
    SOCKET_TIMEOUT("Socket timeout"),
    ACCESS_DENIED("Access denied"),
    HTTP_NOT_FOUND("HTTP not found"),
    HTTP_NOT_IMPLEMENTED("HTTP not implemented"),
    HTTP_SERVICE_UNAVAILABLE("HTTP service unavailable"),
    HTTP_ERROR("HTTP error"),
    CIM_ERROR("CIM error"),
    INVALID_NAMESPACE("Invalid namespace");

    private final String fMessage;

    private ErrorCode(final String message) {
        fMessage = message;
    }

    public String getMessage() {
        return fMessage;
    }
}
