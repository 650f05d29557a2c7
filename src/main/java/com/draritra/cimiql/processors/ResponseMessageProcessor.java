package com.draritra.cimiql.processors;

import com.google.common.util.concurrent.SettableFuture;
import com.draritra.cimiql.CimEngineSettings;
import com.draritra.cimiql.CimException;
import com.draritra.cimiql.CimResponseCache;
import com.draritra.cimiql.Session;
import com.draritra.cimiql.StatementTreePath;
import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.log.CimLog;
import com.draritra.cimiql.protocol.IProtocol;
import com.draritra.cimiql.protocol.request.IRequest;
import com.draritra.cimiql.protocol.response.IResponse;
import com.draritra.cimiql.protocol.response.IResponseMessage;
import com.draritra.cimiql.result.CimResult;
import com.draritra.cimiql.service.processor.IProcessor;
import com.draritra.cimiql.service.processor.IProcessorOutput;

/**
 * A {@link ResponseMessageProcessor} wraps a {@link IResponseMessage}
 * and creates a {@link IResponse}.
 */
public final class ResponseMessageProcessor implements IProcessor {
	/**
	 * Prefix for log lines and the caller tag passed to the session registry lookup.
	 */
	private static final String PRELOG = "ResponseMessageProcessor: ";
	
	private final StatementTreePath fRequestPath;
	private final IResponseMessage fResponseMessage;
	private final SettableFuture<IResponse> fFutureResponse;
	private final SettableFuture<CimResult> fFutureResult;

	/**
	 * Returns a builder so callers can append the request path without building the string when
	 * logging is off.
	 */
	private static final StringBuilder log( final String message ) {
		return new StringBuilder(PRELOG).append(message);		
	}
	
	/**
	 * Constructor.
	 * 
	 * @param requestPath The path of the request associated with this response message.
	 * @param responseMessage The response message that was read.
	 * @param responsePromise The pending response promise on the queue.
	 * @param resultPromise The pending result promise on the queue.
	 */
	public ResponseMessageProcessor( 
			final 	StatementTreePath	requestPath, 
					IResponseMessage 	responseMessage,
					SettableFuture<IResponse> responsePromise,
					SettableFuture<CimResult> resultPromise ) {
		fRequestPath = requestPath;
		fResponseMessage = responseMessage;		
		fFutureResponse = responsePromise;
		fFutureResult = resultPromise;
	}

	/* (non-Javadoc)
	 * @see com.draritra.cimiql.service.processor.IProcessor#getPriorityPath()
	 */
	@Override
	public StatementTreePath getPriorityPath() {
		return fRequestPath;
	}

	/* (non-Javadoc)
	 * @see java.util.concurrent.Callable#call()
	 */
	@Override
	public IProcessorOutput call() throws Exception {
		if ( CimLog.loggingDebug() ) {
			CimLog.debug(log("Processing a response message: ").append(fRequestPath));
		}
		
		try {
			createResponse();
		}
		catch ( Throwable t ) {
			if ( CimLog.loggingError() ) {
				CimLog.error(log("Failed to process response message: ").append(fRequestPath), t);
			}
			fFutureResponse.setException(t);
			fFutureResult.setException(t);
		}
		
		return null;
	}

	/**
	 * Creates the {@link IResponse} and caches it.
	 * 
	 * @throws CimException A CIM exception has occurred.
	 */
	private void createResponse() throws CimException {
		// If the session is gone, nothing is created and neither promise is set here.
		final Session session = Session.Registry.get().getSession(fRequestPath, PRELOG);
		if ( session == null ) {
			return;
		}
		
		final CimConnectionParameters connectionParameters = session.getConnectionParameters();
		// Uses the request cached in the session for this path; the response is built against that
		// request.
		final IRequest request = session.getCachedRequest(fRequestPath);
		final IProtocol protocol = connectionParameters.getProtocol();
		final IResponse response = protocol.createResponse(
										connectionParameters,
								  		request,
								  		fResponseMessage );
		
		if ( CimLog.loggingDebug() ) {
			CimLog.debug(log( "Created a response for message: ").append(fRequestPath));
		}
		
		// Cache the response only when object caching is enabled.
		
		if ( CimEngineSettings.get().getMaxCachedObjects() > 0 ) {
			CimResponseCache.get().cacheResponse(
					connectionParameters, 
					request, 
					response );
		}
		
		// The response promise is completed only after caching, so a waiter that sees the response
		// can also find it in the cache.
		fFutureResponse.set(response);
	}

}
