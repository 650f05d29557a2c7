package com.draritra.cimiql.callbacks;

import com.google.common.collect.Maps;
import com.google.common.util.concurrent.FutureCallback;
import com.draritra.cimiql.Session;
import com.draritra.cimiql.SessionUtil;
import com.draritra.cimiql.StatementTreePath;
import com.draritra.cimiql.log.CimLog;
import com.draritra.cimiql.processors.StatementTreeProcessor;
import com.draritra.cimiql.protocol.IProtocol;
import com.draritra.cimiql.query.Query;
import com.draritra.cimiql.result.CimResult;
import com.draritra.cimiql.service.processor.ProcessorService;
import com.draritra.cimiql.statement.tree.StatementTree;
import com.draritra.cimiql.statement.tree.StatementTreeStatementNode;

import java.util.List;
import java.util.Map;

/**
 * Runs when every result of a band is in: merges the per-request results by query, caches them,
 * then either completes the session or submits the next band.
 */
public final class ResultBandCallback implements FutureCallback<List<CimResult>> {

	private static final String PRELOG = "ResultBandCallback: ";
	private static StringBuilder log(String message) { return new StringBuilder(PRELOG).append(message); }
	
	
	// the request paths of the band; the first one identifies the session
	private final StatementTreePath[] fRequestPaths;
	
	
	public ResultBandCallback(StatementTreePath[] requestPaths) {
		fRequestPaths = requestPaths;
	}
	
	
	@Override
	public void onSuccess(List<CimResult> allResponses) {
		try {
			
			// The session is found through the first path; an empty band throws and ends up in
			// onFailure.
			Session session = Session.Registry.get().getSession(fRequestPaths[0], PRELOG);
			if (session == null) { return; }
	
			if (CimLog.loggingDebug()) {
				CimLog.debug(log("Received a result band for session: ").append(fRequestPaths[0].sessionId()));
			}
			
			boolean failed = false;
			for (StatementTreePath requestPath : fRequestPaths) {
				CimResult result = session.getCachedResult(requestPath);
				// The error and error code are checked separately, since ResultCallback can cache
				// a failure with a null code.
				if (result == null || result.getError() != null || result.getErrorCode() != null) {
					// a missing or erroneous result marks the whole band as failed
					failed = true;
					// One bad result is enough, so the remaining paths are not checked.
					break;
				}
			}
			
			StatementTree tree = session.getStatementTree();
			
			// are we finished?
			boolean bandDone = isBandDone(tree);
			
			// merge responses for queries with branches
			Map<StatementTreePath, CimResult.Builder> queryResults = Maps.newHashMap();
			for (StatementTreePath requestPath : fRequestPaths) {
				StatementTreePath queryPath = requestPath.getQueryPath();
				// Several request paths can share one query path when a query has branches; they
				// merge into one builder.
				CimResult.Builder queryResult = queryResults.get(queryPath);
				if (queryResult == null) {
					queryResult = new CimResult.Builder();
					queryResults.put(queryPath, queryResult);
				}
				CimResult requestResult = session.getCachedResult(requestPath);
				queryResult.merge(requestResult);
			}
			
			// set the statement on final band and failed bands
			IProtocol protocol = session.getConnectionParameters().getProtocol();
			for (Map.Entry<StatementTreePath, CimResult.Builder> entry : queryResults.entrySet()) {
				StatementTreePath queryPath = entry.getKey();
				CimResult.Builder builder = entry.getValue();
				Query query = StatementTreePath.getQuery(queryPath, tree);
				// Name and statement are set only when the band is done or has failed.
				if (bandDone || failed) {
					StatementTreeStatementNode statementNode = StatementTreePath.getStatementNode(queryPath, tree);
					builder.setName(statementNode.getStatementName());
					builder.setStatement(statementNode.getStatement());
				}
				
				CimResult result = protocol.finalizeResult(query, builder);
				// The merged result replaces whatever was cached under the query path.
				session.cacheResult(queryPath, result);
			}
	
			// log failed results
			if (failed && CimLog.loggingDebug()) {
				CimLog.debug(log("No valid band results received for session: ").append(session.getId()));
			}
			
			// are we done with our session?
			SessionUtil sessionTerminator = new SessionUtil(session);
			// A failed band ends the session at once instead of running the remaining bands.
			if (sessionTerminator.isDone() || failed) { // Either we finished or something went wrong.  Complete the session.
				sessionTerminator.completeSession();
			}
			// No we're not done yet.
			else {
				// submit the next band to the StatementTreeProcessor...
				ProcessorService.get().request(new StatementTreeProcessor(session.getId()));
			}
			
		} catch (Throwable t) {
			// Any error in merging or scheduling fails the whole session through onFailure.
			onFailure(t);
		}
	}
	
	
	@Override
	public void onFailure(Throwable error) {
		if (CimLog.loggingError()) {
			CimLog.error(log("Failed on result band: ").append(fRequestPaths[0]), error);
		}
		Session session = Session.Registry.get().getSession(fRequestPaths[0], PRELOG);
		if (session == null) { return; }
		// The session is failed as a whole, not just this band.
		session.fail(error);
	}
	
	
	// the band is done when no request path has a following query in its statement
	private boolean isBandDone(StatementTree tree) {
		for (StatementTreePath requestPath : fRequestPaths) {
			// Looks at the next query node, at index 0, in the same statement: for query node 2
			// that is node 3.
			StatementTreePath queryPath = new StatementTreePath(
					requestPath.sessionId(), 
					requestPath.statementNodeId(), 
					requestPath.queryNodeId() + 1, 
					0);
			try {
				StatementTreePath.getQuery(queryPath, tree);
				// A following query exists for at least one path, so more bands remain.
				return false;
			} catch (IndexOutOfBoundsException e) {
			}
		}
		return true;
	}
	
	
}
