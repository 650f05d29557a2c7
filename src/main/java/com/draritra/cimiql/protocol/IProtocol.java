/*
 * Defines what a protocol supplies to the statement processor: requests for a query, optional
 * batching, asynchronous sends, and conversion of responses into results.
 */
package com.draritra.cimiql.protocol;

import com.google.common.util.concurrent.ListenableFuture;
import com.draritra.cimiql.CimException;
import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.protocol.request.IRequest;
import com.draritra.cimiql.protocol.request.IRequestTokenFactory;
import com.draritra.cimiql.protocol.response.IResponse;
import com.draritra.cimiql.protocol.response.IResponseMessage;
import com.draritra.cimiql.query.Query;
import com.draritra.cimiql.query.QueryToken;
import com.draritra.cimiql.request.message.IRequestBatch;
import com.draritra.cimiql.request.message.IRequestMessage;
import com.draritra.cimiql.result.CimResult;

import java.util.List;

public interface IProtocol {

	public String getName();
	
	/**
	 * Looked up by query token class; the processor uses it to apply an index step to a
	 * substituted result.
	 */
	public IRequestTokenFactory getRequestTokenFactory(
		Class<? extends QueryToken> queryTokenClass
	);
	
	/**
	 * lastQueryResult is the parent query's cached result and is null for a query with no parent.
	 */
	public List<IRequest> createRequests(
		CimConnectionParameters connectionParameters,
		Query query,
		CimResult lastQueryResult	//optional
	)
		throws CimException;
	
	/**
	 * The processor calls this only when the connection allows more than one request per batch,
	 * and again after each full batch is cut.
	 */
	public IRequestBatch createRequestBatch(
		CimConnectionParameters connectionParameters
	);
	
	/**
	 * The returned future completes asynchronously, and the processor chains its response and
	 * result callbacks on it.
	 */
	public ListenableFuture<IResponseMessage> send(
		int sessionId,
		CimConnectionParameters connectionParameters,
		IRequestMessage requestMessage
	)
		throws CimException;

	public IResponse createResponse(
		CimConnectionParameters connectionParameters,
		IRequest request,
		IResponseMessage responseMessage
	)
		throws CimException;
	
	public CimResult createResult(Query query, IResponse response)
		throws CimException;

	/**
	 * Applies the query's final step to the gathered results and returns the built result.
	 */
	public CimResult finalizeResult(Query query, CimResult.Builder finalResults)
		throws CimException;
	
}
