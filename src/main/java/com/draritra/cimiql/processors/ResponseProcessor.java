package com.draritra.cimiql.processors;

import com.google.common.util.concurrent.SettableFuture;
import com.draritra.cimiql.CimException;
import com.draritra.cimiql.Session;
import com.draritra.cimiql.StatementTreePath;
import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.log.CimLog;
import com.draritra.cimiql.protocol.IProtocol;
import com.draritra.cimiql.protocol.response.IResponse;
import com.draritra.cimiql.query.Query;
import com.draritra.cimiql.result.CimResult;
import com.draritra.cimiql.service.processor.IProcessor;
import com.draritra.cimiql.service.processor.IProcessorOutput;

import java.util.Comparator;

/**
 * A {@link ResponseProcessor} wraps a {@link IResponse} and
 * creates a {@link CimResult}.
 */
public final class ResponseProcessor implements IProcessor, Comparator<IProcessor> {
	/**
	 * Prefix for log lines and the caller tag passed to the session registry lookup.
	 */
	private static final String PRELOG = "ResponseProcessor: ";

	private final StatementTreePath fRequestPath;
	private final IResponse fResponse;
	private final SettableFuture<CimResult> fResultPromise;

	private static StringBuilder log( final String message ) {
		return new StringBuilder(PRELOG).append(message);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param requestPath The path of the request associated with this response message.
	 * @param response The response that was read.
	 * @param resultPromise The pending result promise on the queue.
	 */
	public ResponseProcessor( 
			final 	StatementTreePath	requestPath, 
			final 	IResponse 			response,
			final 	SettableFuture<CimResult> resultPromise ) {
		fRequestPath = requestPath;
		fResponse = response;
		fResultPromise = resultPromise;
	}

	@Override
	public StatementTreePath getPriorityPath() {
		return fRequestPath;
	}

	@Override
	public IProcessorOutput call() throws Exception {		
		if ( CimLog.loggingDebug() ) {
			CimLog.debug(log("Processing a response: ").append(fRequestPath));
		}
		
		try {
			createResult();
		}
		catch ( final Throwable e ) {
			// The promise is failed before logging, so waiters are released even if logging
			// throws.
			fResultPromise.setException(e);
			
			if ( CimLog.loggingError() ) {
				CimLog.error(log("Unable to create a result for response: ").append(fRequestPath.toString()), e);
			}
		}
		return null;
	}

	/**
	 * See {@link Comparator#compare(Object, Object)}.
	 */
	@Override
	public int compare( final IProcessor lh, final IProcessor rh ) {
		// Every pair of processors compares as equal, so this comparator never imposes an order.
		return 0;
	}

	/**
	 * Creates the {@link CimResult} by processing the response.
	 * 
	 * @throws CimException A CIM exception has occurred.
	 */
	private void createResult() throws CimException {
		final Session session = Session.Registry.get().getSession(fRequestPath, PRELOG);
		// When the session is gone, the result promise is left unset; this branch neither sets nor
		// fails it.
		if ( session == null ) {
			return;
		}

		final CimConnectionParameters connectionParameters = session.getConnectionParameters();
		// The query is found through the request path within this session's statement tree, so the
		// path must belong to that tree.
		final Query query = StatementTreePath.getQuery(fRequestPath, session.getStatementTree());
		final IProtocol protocol = connectionParameters.getProtocol();
		
		final CimResult result = protocol.createResult(query, fResponse);
		
		if ( CimLog.loggingDebug() ) {
			CimLog.debug(log("Created a result for response: ").append(fRequestPath.toString()));
		}
		
		// Set only on success; failures reach the promise through setException in call.
		fResultPromise.set(result);
	}

}
