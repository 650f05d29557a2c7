/*
 * Fixed English message texts used by the library's logging. Constants ending in ": " are
 * prefixes; the offending token, option or statement is appended to them, while the others stand
 * alone.
 */
package com.draritra.cimiql.log;

/**
 * A collection of internal logging messages
 */
public interface ILogLang {
	
	// Miscellaneous information
	public static final String SENDING_REQUEST = "Sending request";
	public static final String REQUEST_RECEIVED = "Request received";
	public static final String QUERY_COMPILE_FAIL = "Failed to compile query";
	public static final String IO_ERROR_AUTHENTICATION = "Authentication failed";

	// Content parsing/compilation problems
	public static final String PROPERTY_TOKEN_MISSING = "Missing property token";
	public static final String QUERY_TOKEN_NOT_FOUND = "Query token not found for component";
	/**
	 * Each of these prefixes already ends with a colon and a space, so callers append the value
	 * directly, with no extra separator.
	 */
	public static final String INVALID_KEY_TOKEN = "Invalid Key token: ";
	public static final String INVALID_ENUMERATE_OBJECTS_TOKEN = "Invalid Enumerate Objects token: ";
	public static final String INVALID_GET_OBJECT_TOKEN = "Invalid Get Object token: ";
	public static final String COMPILER_CACHE_HIT = "Query compiler cache hit for statement: ";
	public static final String INVALID_OPTION = "Invalid option token: ";
	
}
