/*
 * Defers a repeat of an HTTP request: when the processor runs, it hands the stored session,
 * connection parameters, request, future and retry count back to HttpService. The outcome reaches
 * callers through the future, not the return value.
 */
package com.draritra.cimiql.processors;

import com.google.common.util.concurrent.SettableFuture;
import com.draritra.cimiql.StatementTreePath;
import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.service.http.HttpService;
import com.draritra.cimiql.service.http.IHttpRequestMessage;
import com.draritra.cimiql.service.http.IHttpServiceOutput;
import com.draritra.cimiql.service.processor.IProcessor;
import com.draritra.cimiql.service.processor.IProcessorOutput;

/**
 * The {@link HttpRetryProcessor} re-issues an HTTP request through the
 * {@link HttpService} with the remaining number of retries.
 */
public final class HttpRetryProcessor implements IProcessor {

	private final int fSessionId;
	private final CimConnectionParameters fConnectionParameters;
	private final IHttpRequestMessage fRequestMessage;
	private final SettableFuture<IHttpServiceOutput> fFuture;
	private final int fRetriesRemaining;
	
	public HttpRetryProcessor( 
			final 	int 										sessionId,
			final 	CimConnectionParameters 					connectionParams,
			final 	IHttpRequestMessage 						requestMessage,
			final 	SettableFuture<IHttpServiceOutput> 			future,
			final 	int 										retriesRemaining ) {
		fSessionId = sessionId;
		fConnectionParameters = connectionParams;
		fRequestMessage = requestMessage;
		fFuture = future;
		fRetriesRemaining = retriesRemaining;
	}

	@Override
	public IProcessorOutput call() throws Exception {
		// The same future is forwarded, so whoever waits on it gets the retried outcome; the retry
		// count is passed unchanged, not decremented here.
		HttpService.get().request(
				fSessionId, 
				fConnectionParameters, 
				fRequestMessage, 
				fFuture, 
				fRetriesRemaining);
		return null;
	}

	@Override
	public StatementTreePath getPriorityPath() {
		// Unlike the response processors, which return their request path, a retry gives no path.
		return null;
	}

}
