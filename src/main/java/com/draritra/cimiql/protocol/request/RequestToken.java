/*
 * Protocol-side token tree that mirrors a query token tree, each node keeping the query token it
 * was made from. Subclasses implement three hooks: one adds requests to a shared list, one folds a
 * response into a result builder, and one completes the final result. The final component helpers
 * pass each hook's arguments unchanged to every child in the order getComponents returns, so a
 * subclass can handle its own part and then delegate to its children.
 */
package com.draritra.cimiql.protocol.request;

import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.protocol.response.IResponse;
import com.draritra.cimiql.query.QueryToken;
import com.draritra.cimiql.result.CimResult;
import com.draritra.cimiql.token.BaseToken;

import java.util.List;

///////////////////////////////////////////////////////////////////////////////////////////////////
//
/// Abstract class that defines the interface for processing of CIM request and response data.
//
///////////////////////////////////////////////////////////////////////////////////////////////////

public abstract class RequestToken extends BaseToken<RequestToken> {

    /**
     * The query token this request token was created from; it is set at construction and never
     * replaced.
     */
    private final QueryToken fQueryToken;

    public RequestToken(QueryToken queryToken, List<RequestToken> components) {
        super(components);
        fQueryToken = queryToken;
    }

    public RequestToken(QueryToken queryToken) {
        fQueryToken = queryToken;
    }

    public QueryToken getQueryToken() {
        return fQueryToken;
    }

    /**
     * Receives the shared request list to add to, the request currently being built, and the
     * result of a previous query, if any.
     */
    public abstract void buildRequests(
        CimConnectionParameters connectionParameters,
        List<IRequest> requests,
        IRequest currentRequest,
        CimResult lastQueryResult);

    /**
     * Called with a response so the token can add its share of that response to the result being
     * built.
     */
    public abstract void buildResult(
        CimResult.Builder result,
        IResponse response);

    public abstract void finalizeResult(
        CimResult.Builder finalResult);

    ///* CONTROL FLOW UTILITIES *////////////////////////////////////////////////////////////////////

    protected final void buildComponentRequests(
        CimConnectionParameters connectionParameters,
        List<IRequest> requests,
        IRequest currentRequest,
        CimResult lastQueryResult) {
        // Every child gets the same list and current request, so requests added by one child are
        // visible to the children after it.
        for (RequestToken component: getComponents()) {
            component.buildRequests(connectionParameters, requests, currentRequest, lastQueryResult);
        }
    }

    protected final void buildComponentResult(
        CimResult.Builder result,
        IResponse response) {
        // Children see the same builder and response in component order.
        for (RequestToken component : getComponents()) {
            component.buildResult(result, response);
        }
    }

    protected final void finalizeComponentResult(
        CimResult.Builder finalResult) {
        // Same delegation for the final result; each child in turn may change the builder left by
        // the one before it.
        for (RequestToken component : getComponents()) {
            component.finalizeResult(finalResult);
        }
    }
}
