/*
 * Supplies the shared steps of a protocol for building requests, turning a response into a result
 * and finalizing a result. Each step builds a request token for the query and delegates to it.
 * Concrete subclasses supply the other IProtocol methods, such as the name, batching and sending.
 */
package com.draritra.cimiql.protocol;

import com.draritra.cimiql.CimException;
import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.protocol.request.IRequest;
import com.draritra.cimiql.protocol.request.RequestToken;
import com.draritra.cimiql.protocol.request.RequestTokenBuilder;
import com.draritra.cimiql.protocol.response.IResponse;
import com.draritra.cimiql.query.Query;
import com.draritra.cimiql.result.CimResult;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseProtocol implements IProtocol {

	@Override
	public final List<IRequest> createRequests(
		CimConnectionParameters connectionParameters,
		Query query,
		CimResult lastQueryResult
	)
		throws CimException
	{
		List<IRequest> requests = new ArrayList<>();
		
		RequestToken requestOpToken
			= new RequestTokenBuilder().buildRequestToken(this, query);
		
		// The token fills a fresh list, which is then copied into the returned one. Null is passed
		// as the third argument, and the previous query's result, which may be null, as the last.
		List<IRequest> queryRequests = new ArrayList<>();
		requestOpToken.buildRequests(
			connectionParameters,
			queryRequests, null, lastQueryResult
		);
		requests.addAll(queryRequests);
		
		return requests;
	}
	
	@Override
	public final CimResult createResult(Query query, IResponse response)
		throws CimException
	{
		CimResult.Builder resultBuilder = new CimResult.Builder();
		resultBuilder.setStatement(query.getQueryString());
		// An error response yields a result holding only the statement, error code and error
		// message; no token is built.
		if (response.hasError())
		{
			resultBuilder.setErrorCode(response.getErrorCode());
			resultBuilder.setError(response.getError());
			return resultBuilder.build();
		}
		
		RequestToken requestOpToken
			= new RequestTokenBuilder().buildRequestToken(this, query);
		requestOpToken.buildResult(resultBuilder, response);
		return resultBuilder.build();
	}
	
	@Override
	public final CimResult finalizeResult(Query query, CimResult.Builder finalResults)
		throws CimException
	{
		// The token is rebuilt from the query on every call; none is kept between calls.
		RequestToken requestOpToken
			= new RequestTokenBuilder().buildRequestToken(this, query);
		requestOpToken.finalizeResult(finalResults);
		return finalResults.build();
	}
	
}
