/*
 * Takes a single response for one request path and wraps it, together with that path and the
 * caller's result promise, in a ResponseProcessor queued on ProcessorService. If the processor
 * cannot be built or queued, the throwable goes to onFailure. onFailure logs it and fails the
 * promise with that same error.
 */
package com.draritra.cimiql.callbacks;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.SettableFuture;
import com.draritra.cimiql.StatementTreePath;
import com.draritra.cimiql.log.CimLog;
import com.draritra.cimiql.processors.ResponseProcessor;
import com.draritra.cimiql.protocol.response.IResponse;
import com.draritra.cimiql.result.CimResult;
import com.draritra.cimiql.service.processor.IProcessor;
import com.draritra.cimiql.service.processor.ProcessorService;

/**
 * The result to this response is a {@code CimResult}.
 */
public final class ResponseCallback implements FutureCallback<IResponse> {

	private static final String PRELOG = "ResponseCallback: ";
	private static StringBuilder log(String message) { return new StringBuilder(PRELOG).append(message); }

	
	private final StatementTreePath				fRequestPath;
	/**
	 * This is the caller's promise. In this class it is only ever completed exceptionally, in
	 * onFailure.
	 */
	private final SettableFuture<CimResult> 	fResultPromise;
	
	
	public ResponseCallback(StatementTreePath requestPath, SettableFuture<CimResult> promise) {
		fRequestPath = requestPath;
		fResultPromise = promise;
	}

	
	@Override
	public void onSuccess(IResponse response) {
    	if (CimLog.loggingDebug()) {
    		CimLog.debug(log("Received a response: ").append(fRequestPath));
    	}
		try {
			IProcessor processor = new ResponseProcessor(fRequestPath, response, fResultPromise);
			ProcessorService.get().request(processor);
		} catch (Throwable t) {
			onFailure(t);
		}
	}
	
	
	@Override
	public void onFailure(Throwable error) {
		if (CimLog.loggingError()) {
			CimLog.error(log("Failed on response: ").append(fRequestPath), error);
		}
		fResultPromise.setException(error);
	}
	
	
	@Override
	public String toString() {
		// The string is fixed, so the request path does not appear here; the log lines append the
		// path themselves.
		return "ResponseCallback";
	}
	
	
}
