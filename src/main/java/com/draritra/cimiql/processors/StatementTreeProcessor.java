/*
 * Drives one step of a session's query execution by walking its statement tree band by band and
 * sending the first band that yields any work. In each band, no-op nodes, already processed
 * queries and child queries whose parent has no cached result yet are skipped. Substitution
 * queries are answered from earlier statement results without sending anything. When the
 * connection allows more than one request per batch, requests are packed into batches. Each send's
 * response-message, response and result futures are chained through callbacks keyed by a tree
 * path. When no band yields work, the session is either completed or handed to a fresh processor.
 */
package com.draritra.cimiql.processors;

import com.google.common.collect.Lists;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.draritra.cimiql.CimEngineSettings;
import com.draritra.cimiql.CimException;
import com.draritra.cimiql.CimResponseCache;
import com.draritra.cimiql.Session;
import com.draritra.cimiql.SessionUtil;
import com.draritra.cimiql.StatementTreePath;
import com.draritra.cimiql.callbacks.ResponseBandCallback;
import com.draritra.cimiql.callbacks.ResponseCallback;
import com.draritra.cimiql.callbacks.ResponseMessageBandCallback;
import com.draritra.cimiql.callbacks.ResponseMessageCallback;
import com.draritra.cimiql.callbacks.ResultBandCallback;
import com.draritra.cimiql.callbacks.ResultCallback;
import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.log.CimLog;
import com.draritra.cimiql.protocol.IProtocol;
import com.draritra.cimiql.protocol.request.IRequest;
import com.draritra.cimiql.protocol.response.IResponse;
import com.draritra.cimiql.protocol.response.IResponseMessage;
import com.draritra.cimiql.query.Query;
import com.draritra.cimiql.query.QueryToken;
import com.draritra.cimiql.query.tokens.IndexToken;
import com.draritra.cimiql.query.tokens.operation.SubstitutionToken;
import com.draritra.cimiql.request.message.IRequestBatch;
import com.draritra.cimiql.request.message.IRequestMessage;
import com.draritra.cimiql.result.CimResult;
import com.draritra.cimiql.service.processor.IProcessor;
import com.draritra.cimiql.service.processor.IProcessorOutput;
import com.draritra.cimiql.service.processor.ProcessorService;
import com.draritra.cimiql.statement.tree.INoOpNode;
import com.draritra.cimiql.statement.tree.StatementTree;
import com.draritra.cimiql.statement.tree.StatementTreeBandIterator;
import com.draritra.cimiql.statement.tree.StatementTreeQueryNode;
import com.draritra.cimiql.statement.tree.StatementTreeStatementNode;

import java.util.List;

public final class StatementTreeProcessor implements IProcessor {

	/**
	 * Only the id is kept; the session itself is looked up in the registry on each run, so a
	 * removed session is noticed.
	 */
	private final int fSessionId;
	/**
	 * Built once from the session id and returned unchanged by getPriorityPath.
	 */
	private final StatementTreePath fPriorityPath;
	
	/**
	 * Returns the builder rather than a string so callers can append values before handing it to
	 * the log.
	 */
	private static StringBuilder log(String message) {
		return new StringBuilder("StatementTreeProcessor: ").append(message);
	}
	
	/**
	 * Holds the three futures of one send. For a response cache hit, only futureResult is set and
	 * the other two are null.
	 */
	private static final class Sent {
		
		public Sent(
			ListenableFuture<IResponseMessage> futureResponseMessage,
			ListenableFuture<IResponse> futureResponse,
			ListenableFuture<CimResult> futureResult 
		)
		{
			this.futureResponseMessage = futureResponseMessage;
			this.futureResponse = futureResponse;
			this.futureResult = futureResult;
		}
		
		public final ListenableFuture<IResponseMessage> futureResponseMessage;
		public final ListenableFuture<IResponse> futureResponse;
		public final ListenableFuture<CimResult> futureResult;
	}
	
	public StatementTreeProcessor(int sessionId)
	{
		fSessionId = sessionId;
		fPriorityPath = new StatementTreePath(sessionId);
	}
	
	@Override
	public StatementTreePath getPriorityPath() {
		return fPriorityPath;
	}

	/**
	 * Any failure of processTree, checked or not, is passed to the session's fail. A further error
	 * while failing is dropped, so the original failure is not propagated.
	 */
	@Override
	public IProcessorOutput call() throws Exception
	{
		if (CimLog.loggingDebug()) {
			CimLog.debug(log("Processing session: ").append(fSessionId));
		}
		
		try {
			processTree();
		}
		catch (Throwable ex) {
			try {
				Session session = Session.Registry.get().getSession(fSessionId);
				session.fail(ex);
			}
			catch (Throwable ex2) {
				//swallow
			}
		}
		
		return null;
	}
	
	/**
	 * Sends at most one band per call: once a band produces any send, its futures get band
	 * callbacks and the loop stops.
	 */
	public void processTree()
		throws CimException
	{
		Session session = Session.Registry.get().getSession(fSessionId);
		// A session missing from the registry ends the run with an error log and no requeue.
		if (session == null) {
			CimLog.error(
				log("processTree(): returned session was null.  Session ID: ")
				.append(fSessionId).toString()
			);
			return;
		}
		
		StatementTree statementTree = session.getStatementTree();
		CimConnectionParameters connectionParameters = session.getConnectionParameters();
		IProtocol protocol = connectionParameters.getProtocol();
		int maxRequestsPerBatch = connectionParameters.getMaxRequestsPerBatch();
		
		SessionUtil sessionUtil = new SessionUtil(session);
		
		int numRequests = 0;
		StatementTreeBandIterator treeBandIterator = new StatementTreeBandIterator(statementTree);
		while (treeBandIterator.hasNext())
		{
			List<Sent> promises = Lists.newArrayList();
			IRequestBatch batch = null;
			// With a limit of one or less, no batch is made and each request builds its own
			// message.
			if (maxRequestsPerBatch > 1) {
				batch = protocol.createRequestBatch(connectionParameters);
			}
			List<StatementTreePath> requestMessagePaths = Lists.newArrayList();
			// Track the request left waiting in the open batch, so the final partial batch can be
			// keyed and cached like a full one.
			Query lastBatchedQuery = null;
			IRequest lastBatchedRequest = null;
			List<StatementTreeQueryNode> treeNodes = treeBandIterator.next();
			for (StatementTreeQueryNode treeNode : treeNodes)
			{
				if (treeNode instanceof INoOpNode) {
					continue;
				}
			
				Query query = treeNode.getQuery();
			
				StatementTreePath queryPath = new StatementTreePath(query);
				// A query already marked processed by an earlier run or an earlier band is not
				// sent again.
				if (session.processedPath(queryPath)) {
					continue;
				}

				QueryToken operationToken = query.getOperationToken();
				if (operationToken instanceof SubstitutionToken)
				{
					SubstitutionToken subToken = (SubstitutionToken) operationToken;
					StatementTreeStatementNode statementRef =
						statementTree.getRoot()
						.getNamedStatementNode(subToken.getVariableName());
					// An unknown statement name is skipped without marking the path processed, so
					// a later run looks again.
					if (statementRef == null) {
						continue;
					}
					CimResult result = sessionUtil.findLastResultForStatement(statementRef);
					// "$(name)[n]" keeps only the object at n, as an index step does.
					IndexToken indexToken = (IndexToken) subToken.findFirstComponent(IndexToken.class);
					if (result != null && indexToken != null) {
						CimResult.Builder indexed = new CimResult.Builder().merge(result);
						protocol.getRequestTokenFactory(IndexToken.class).createRequestToken(indexToken).finalizeResult(indexed);
						result = indexed.build();
					}
					// Without a result yet, the path stays unprocessed and a later run retries it;
					// in every case a substitution sends no request.
					if (result != null) {
						session.cacheResult(queryPath, result);
						session.processedPath(queryPath, true);
					}
					continue;
				}
			
				CimResult parentResult = null;
				// A child query needs its parent's cached result as input; until it exists, the
				// child is left unprocessed for a later run.
				if (treeNode.getParentNode() != null)
				{
					Query lastQuery = treeNode.getParentNode().getQuery();
					StatementTreePath lastQueryPath = new StatementTreePath(lastQuery);
					parentResult = session.getCachedResult(lastQueryPath);
					if (parentResult == null) {
						continue;
					}
				}

				// Marked before requests are built, so later passes skip this query while its
				// responses are still pending.
				session.processedPath(queryPath, true);
				
				List<IRequest> requests = protocol.createRequests(
					connectionParameters, query, parentResult
				);
				for (IRequest request : requests)
				{
					IRequestMessage requestMessage = null;
					// For example, with a limit of 3, the first two requests get no message and
					// wait; the third fills the batch, which is cut, and a fresh batch is started.
					if (batch != null)
					{
						batch.addRequest(request);
						// A batch is cut once it holds maxRequestsPerBatch requests; it becomes the
						// message of this request, the last one it holds.
						if (batch.getRequests().size() >= maxRequestsPerBatch)
						{
							requestMessage = batch.createRequestMessage();
							batch = protocol.createRequestBatch(connectionParameters);
						}
					}
					else {
						requestMessage = request.createRequestMessage(connectionParameters);
					}
				
					// A null message means the request is waiting in the open batch and is sent
					// later with it.
					if (requestMessage == null) {
						lastBatchedQuery = query;
						lastBatchedRequest = request;
						continue;
					}
					
					// The path pairs the query with the message actually sent, so the callbacks
					// can find the cached request.
					StatementTreePath requestMessagePath = new StatementTreePath(query, requestMessage);
					session.cacheRequest(requestMessagePath, request);

					IResponse response = null;
					// The response cache is only consulted when caching is enabled by a positive
					// object limit.
					if (CimEngineSettings.get().getMaxCachedObjects() > 0) {
						response = CimResponseCache.get().getResponse(
							connectionParameters, request
						);
					}
					if (response != null)
					{
						// A cache hit completes its result future at once from the cached
						// response, without sending, yet still goes through ResultCallback and the
						// band callbacks.
						SettableFuture<CimResult> resultPromise = SettableFuture.create();
						Futures.addCallback(resultPromise, new ResultCallback(requestMessagePath));
						CimResult result = protocol.createResult(query, response);
						resultPromise.set(result);
						Sent sent = new Sent(null, null, resultPromise);
						promises.add(sent);
						requestMessagePaths.add(requestMessagePath);
						continue;
					}
					Sent sent = send(
						protocol, connectionParameters,
						request, requestMessage,
						requestMessagePath
					);
					requestMessagePaths.add(requestMessagePath);
					promises.add(sent);
					
				}
				
			} //done building requests
			
			//send any batched requests
			if (batch != null && batch.getRequests().size() > 0)
			{
				// The last batch is keyed by the query of its last request, as a full batch is.
				final IRequestMessage batchMessage = batch.createRequestMessage();
				final StatementTreePath path = new StatementTreePath(lastBatchedQuery, batchMessage);
				session.cacheRequest(path, lastBatchedRequest);
				Sent sent = send(
					protocol, connectionParameters,
					null, batchMessage,
					path
				);
				requestMessagePaths.add(path);
				promises.add(sent);
			}
			
			// Counts every send in the band, including cache hits and the final batch send.
			numRequests += promises.size();
			// A band with no sends moves on to the next band instead of attaching empty band
			// callbacks.
			if (numRequests == 0) {
				continue;
			}
			
			List<ListenableFuture<IResponseMessage>> responseMessageFutures = Lists.newArrayList();
			List<ListenableFuture<IResponse>> responseFutures = Lists.newArrayList();
			List<ListenableFuture<CimResult>> resultFutures = Lists.newArrayList();
			for (Sent sent : promises)
			{
				if (sent.futureResponseMessage != null) {
					responseMessageFutures.add(sent.futureResponseMessage);
				}
				if (sent.futureResponse != null) {
					responseFutures.add(sent.futureResponse);
				}
				resultFutures.add(sent.futureResult);
			}
			
			// successfulAsList completes once every input finishes, giving null for failed ones,
			// so a single failure does not fail the band callback.
			Futures.addCallback(
				Futures.successfulAsList(responseMessageFutures),
				new ResponseMessageBandCallback(
					requestMessagePaths.toArray(new StatementTreePath[0])
				)
			);
			Futures.addCallback(
				Futures.successfulAsList(responseFutures),
				new ResponseBandCallback(
					requestMessagePaths.toArray(new StatementTreePath[0])
				)
			);
			Futures.addCallback(
				Futures.successfulAsList(resultFutures),
				new ResultBandCallback(
					requestMessagePaths.toArray(new StatementTreePath[0])
				)
			);
			
			//processed a single band
			break;

		}
		
		SessionUtil sessionTerminator = new SessionUtil(session);
		// When no band yielded any send, a finished session is completed; otherwise a new
		// processor for the same session is requested to walk the tree again.
		if (numRequests == 0) {
			if (sessionTerminator.isDone()) {
				sessionTerminator.completeSession();
			}
			else {
				ProcessorService.get().request(new StatementTreeProcessor(session.getId()));
			}
		}
		else if (CimLog.loggingDebug() && !sessionTerminator.isDone()) {
			CimLog.debug(log("Requests queued for send: ").append(numRequests));
		}

	} //end processTree()
	
	
	/**
	 * Sends one message, either a single request or a whole batch, and returns its chained
	 * futures.
	 */
	private Sent send(
		IProtocol protocol, CimConnectionParameters connectionParameters,
		IRequest request, IRequestMessage requestMessage,
		StatementTreePath requestMessagePath
	)
		throws CimException
	{
		if (CimLog.loggingDebug()) {
			CimLog.debug(
				log("Queuing send for message ").append(requestMessagePath)
				.append(" to ").append(protocol.getName())
			);
		}
		
		ListenableFuture<IResponseMessage> futureResponseMessage = protocol.send(
			fSessionId, 
			connectionParameters, requestMessage
		);
		SettableFuture<IResponse> responsePromise = SettableFuture.create();
		SettableFuture<CimResult> resultPromise = SettableFuture.create();

		// The message callback is handed both promises and the response callback the result
		// promise, so each stage can complete the next.
		ResponseMessageCallback responseMessageCallback = new ResponseMessageCallback(
			requestMessagePath, responsePromise, resultPromise
		);
		Futures.addCallback(futureResponseMessage, responseMessageCallback);
		Futures.addCallback(responsePromise, new ResponseCallback(requestMessagePath, resultPromise));
		Futures.addCallback(resultPromise, new ResultCallback(requestMessagePath));
				
		return new Sent(futureResponseMessage, responsePromise, resultPromise);
	}
	
}
