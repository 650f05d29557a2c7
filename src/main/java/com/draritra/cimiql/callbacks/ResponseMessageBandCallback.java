/*
 * Logs the outcome of a band of response messages, using the session id of the first request path.
 * Neither callback method changes a promise or the session, so success and failure only differ in
 * what is logged.
 */
package com.draritra.cimiql.callbacks;

import com.google.common.util.concurrent.FutureCallback;
import com.draritra.cimiql.StatementTreePath;
import com.draritra.cimiql.log.CimLog;
import com.draritra.cimiql.protocol.response.IResponseMessage;

import java.util.List;

public final class ResponseMessageBandCallback implements FutureCallback<List<IResponseMessage>> {

	private static final String PRELOG = "ResponseMessageBandCallback: ";
	private static StringBuilder log(String message) { return new StringBuilder(PRELOG).append(message); }

	
	/**
	 * At least one path is required, since index 0 is read on every call.
	 */
	private final StatementTreePath[] fRequestPaths;
	
	
	public ResponseMessageBandCallback(StatementTreePath[] requestPaths) {
		fRequestPaths = requestPaths;
	}

	
	@Override
	public void onSuccess(List<IResponseMessage> allMessages) {
		if (CimLog.loggingDebug()) {
			CimLog.debug(log("Received a response message band for session: ").append(fRequestPaths[0].sessionId()));
		}
	}
	
	
	@Override
	public void onFailure(Throwable error) {
		// The error is logged but not rethrown or stored anywhere.
		if (CimLog.loggingError()) {
			CimLog.error(log("Failed on response message band for session: ").append(fRequestPaths[0].sessionId()), error);
		}
	}
	
	
}
