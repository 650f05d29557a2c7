package com.draritra.cimiql.callbacks;

import com.google.common.util.concurrent.FutureCallback;
import com.draritra.cimiql.ErrorCode;
import com.draritra.cimiql.Session;
import com.draritra.cimiql.StatementTreePath;
import com.draritra.cimiql.log.CimLog;
import com.draritra.cimiql.result.CimResult;
import com.draritra.cimiql.statement.tree.StatementTreeStatementNode;

import java.net.SocketTimeoutException;

/**
 * Caches the {@code CimResult} of a request in its session; a failure is cached as a failed result.
 */
public final class ResultCallback implements FutureCallback<CimResult> {

	private static final String PRELOG = "ResultCallback: ";
	private static StringBuilder log(String message) { return new StringBuilder(PRELOG).append(message); }
	
	
	private final StatementTreePath 	fRequestPath;
	
	
	public ResultCallback(StatementTreePath requestPath) {
		fRequestPath = requestPath;
	}

	
	@Override
	public void onSuccess(CimResult result) {
		if (CimLog.loggingDebug()) {
			CimLog.debug(log("Received a result: ").append(fRequestPath)); 	
		}
		try {
			// get the session identified by the request path
			Session session = Session.Registry.get().getSession(fRequestPath, PRELOG);
			if (session == null) { return; }

			// cache the result for the session
			session.cacheResult(fRequestPath, result);
			
		} catch (Throwable t) {
			onFailure(t);
		}
	}
	
	
	@Override
	public void onFailure(Throwable error) {
		if (CimLog.loggingError()) {
			CimLog.error(log("Failed on result for request: ").append(fRequestPath), error);
		}
		
		// get the session identified by the request path
		Session session = Session.Registry.get().getSession(fRequestPath, PRELOG);
		if (session == null) { return; }
		
		// set the result of the callback as a failed result
		ErrorCode errorCode = null;
		// Only socket timeouts get an error code; any other error is cached with a null code.
		if (error instanceof SocketTimeoutException) {
			errorCode = ErrorCode.SOCKET_TIMEOUT;
		}
		// The statement node supplies the name and query string, so the failed result can still be
		// told apart in the session.
		StatementTreeStatementNode statementNode = StatementTreePath.getStatementNode(fRequestPath, session.getStatementTree());
		CimResult result = new CimResult.Builder().
				setName(statementNode.getStatementName()).
				setQueryString(statementNode.getStatement()).
				setError(error).setErrorCode(errorCode).
				build();
		// The failure is cached like a normal result, so the band callback later sees its error
		// and fails the band.
		session.cacheResult(fRequestPath, result);
	}
	
	
}
