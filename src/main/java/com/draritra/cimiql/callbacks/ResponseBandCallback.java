/*
 * Logs the outcome of a whole band of responses, one entry per request path, without touching any
 * promise or session state. Both the success and failure paths only write to the log, using the
 * first request path's session id to identify the band.
 */
package com.draritra.cimiql.callbacks;

import com.google.common.util.concurrent.FutureCallback;
import com.draritra.cimiql.StatementTreePath;
import com.draritra.cimiql.log.CimLog;
import com.draritra.cimiql.protocol.response.IResponse;

import java.util.List;

public final class ResponseBandCallback implements FutureCallback<List<IResponse>> {

	private static final String PRELOG = "ResponseBandCallback: ";
	private static StringBuilder log(String message) { return new StringBuilder(PRELOG).append(message); }

	
	/**
	 * The array must hold at least one path, because index 0 supplies the session id for every log
	 * line. The order of the other paths is not used here.
	 */
	private final StatementTreePath[] fRequestPaths;
	
	
	public ResponseBandCallback(StatementTreePath[] requestPaths) {
		fRequestPaths = requestPaths;
	}

	
	@Override
	public void onSuccess(List<IResponse> allResponses) {
		if (CimLog.loggingDebug()) {
			CimLog.debug(log("Received a response band for session: ").append(fRequestPaths[0].sessionId()));
		}
	}
	
	
	@Override
	public void onFailure(Throwable error) {
		// A failure is only logged and is not passed on. Any handling of the failed band has to
		// come from other callbacks.
		if (CimLog.loggingError()) {
			CimLog.error(log("Failed on response band for session: ").append(fRequestPaths[0].sessionId()), error);
		}
	}
	
	
}
