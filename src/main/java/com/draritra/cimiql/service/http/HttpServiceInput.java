/*
 * Holds a session id, connection parameters and request message, each set once by the constructor
 * in a final field; HttpService.request(IHttpServiceInput) reads them back and passes all three on
 * to build and send the HTTP POST.
 */
package com.draritra.cimiql.service.http;

import com.draritra.cimiql.connection.CimConnectionParameters;

/**
 * Implementation of <code>IHttpServiceInput</code>.
 */
public final class HttpServiceInput implements IHttpServiceInput {
	private final int fSessionId;
	private final CimConnectionParameters fConnectionParameters;
	private final IHttpRequestMessage fRequestMessage;
	/**
	 * Main constructor.
	 */
	public HttpServiceInput(final int sessionId, final CimConnectionParameters connectionParameters, final IHttpRequestMessage requestMessage){
		// Values are stored as given, with no null checks.
		fSessionId = sessionId;
		fConnectionParameters = connectionParameters;
		fRequestMessage = requestMessage;
	}
	@Override
	public CimConnectionParameters getConnectionParameters() {
		return fConnectionParameters;
	}
	@Override
	public IHttpRequestMessage getRequestMessage() {
		return fRequestMessage;
	}
	@Override
	public int getSessionId() {
		return fSessionId;
	}
}
