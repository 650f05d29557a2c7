/*
 * Handles one response message for a request path. It checks the message for an embedded exception
 * and then confirms that the path's session is still registered. Only then does it queue a
 * ResponseMessageProcessor that carries both promises. Every error path ends in onFailure, which
 * fails the IResponse promise and then the CimResult promise with the same throwable.
 */
package com.draritra.cimiql.callbacks;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.SettableFuture;
import com.draritra.cimiql.Session;
import com.draritra.cimiql.StatementTreePath;
import com.draritra.cimiql.log.CimLog;
import com.draritra.cimiql.log.transaction.Transaction;
import com.draritra.cimiql.processors.ResponseMessageProcessor;
import com.draritra.cimiql.protocol.response.IResponse;
import com.draritra.cimiql.protocol.response.IResponseMessage;
import com.draritra.cimiql.result.CimResult;
import com.draritra.cimiql.service.processor.IProcessor;
import com.draritra.cimiql.service.processor.ProcessorService;

/**
 * Hands a received {@code IResponseMessage} to a {@code ResponseMessageProcessor}, which 
 * completes the {@code IResponse} and {@code CimResult} promises.  A failure fails both promises.
 */
public final class ResponseMessageCallback implements FutureCallback<IResponseMessage> {

	private static final String PRELOG = "ResponseMessageCallback: ";
	private static StringBuilder log(String message) { return new StringBuilder(PRELOG).append(message); }

	
	private final StatementTreePath					fRequestPath;
	private final SettableFuture<IResponse> 		fResponsePromise;
	private final SettableFuture<CimResult> 		fResultPromise;
	
	
	public ResponseMessageCallback(		StatementTreePath 					requestPath, 
										SettableFuture<IResponse> 			responsePromise,
										SettableFuture<CimResult> 			resultPromise) {
		fRequestPath = requestPath;
		fResponsePromise = responsePromise;
		fResultPromise = resultPromise;
	}
	
	
	@Override
	public void onSuccess(IResponseMessage msg) {
		// A message that carries an exception counts as a failure: both promises fail with that
		// exception and no processor is created.
		if (msg.getException() != null) {
			onFailure(msg.getException());
			return;
		}
		if (CimLog.loggingDebug()) {
			CimLog.debug(log("Received a response message: ").append(fRequestPath));
			// The Transaction wrapper is only built when debug logging is on, so it costs nothing
			// otherwise.
			CimLog.debug(new Transaction(msg));
		}
		try {
			Session session = Session.Registry.get().getSession(fRequestPath, PRELOG);
			// When no session is found the method simply returns, and neither promise is completed
			// here.
			if (session == null) { return; } 
			IProcessor processor = new ResponseMessageProcessor(fRequestPath, msg, fResponsePromise, fResultPromise);
			ProcessorService.get().request(processor);
		} catch (Throwable t) {
			onFailure(t);
		}
	}
	
	
	@Override
	public void onFailure(Throwable error) {
		if (CimLog.loggingError()) {
			CimLog.error(log("Failed on response message: ").append(fRequestPath), error);
		}
		// Both promises get the same throwable, so anyone waiting on either one sees the same
		// cause.
		fResponsePromise.setException(error);
		fResultPromise.setException(error);
	}
	
	
}
