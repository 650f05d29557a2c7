package com.draritra.cimiql.service.http;

import java.util.Map;

/**
 * Implementation of <code>IHttpServiceOutput</code>.
 */
public final class HttpServiceOutput extends BaseHttpResponseMessage implements IHttpServiceOutput {
	private static final long serialVersionUID = 1L;
	/**
	 * The cancelled flag is kept apart from the status code and exception held by the base
	 * message.
	 */
	private final boolean fCancelled;
	/**
	 * Create from provided data.
	 * @param statusCode
	 * @param body
	 * @param headers
	 * @param ex
	 * @param cancelled
	 */
	public HttpServiceOutput(final int statusCode, final String body, final Map<String,String> headers, final Exception ex, final boolean cancelled){
		super(statusCode,body,headers,ex);
		fCancelled = cancelled;
	}
	public boolean cancelled() {
		return fCancelled;
	}
}
