/*
 * Adds a query key to the request being built and passes request building, result building and
 * finalizing through to the component tokens unchanged.
 */
package com.draritra.cimiql.protocols.cimxml.tokens;

import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.protocol.request.IRequest;
import com.draritra.cimiql.protocol.request.IRequestTokenFactory;
import com.draritra.cimiql.protocol.request.RequestToken;
import com.draritra.cimiql.protocol.response.IResponse;
import com.draritra.cimiql.protocols.cimxml.CimXmlRequest;
import com.draritra.cimiql.query.QueryToken;
import com.draritra.cimiql.query.tokens.KeyToken;
import com.draritra.cimiql.result.CimResult;

import java.util.List;

public final class CimXmlKeyToken extends RequestToken {
    public static class Factory implements IRequestTokenFactory {
        @Override public RequestToken createRequestToken(final QueryToken queryToken) {
            return new CimXmlKeyToken(queryToken);
        }
    }

    public CimXmlKeyToken(final QueryToken queryToken) {
        super(queryToken);
        // This check runs only when assertions are enabled; otherwise a wrong token type shows up
        // as a ClassCastException in getQueryToken.
        assert(queryToken instanceof KeyToken);
    }

    @Override
    public KeyToken getQueryToken() {
        return (KeyToken)super.getQueryToken();
    }

    @Override
    public void buildRequests(final CimConnectionParameters connectionParameters, final List<IRequest> requests, final IRequest request, final CimResult lastQueryResult) {
        // add the key directly to the current request
        assert(request != null && request instanceof CimXmlRequest);
        // Requires the current request to be a CimXmlRequest. With assertions off, another request
        // type throws ClassCastException here and null throws NullPointerException at addKey. The
        // component tokens that run next see the request with the key already added.
        CimXmlRequest req = (CimXmlRequest)request;
        req.addKey(getQueryToken().getKey());

        // pass through
        buildComponentRequests(connectionParameters, requests, request, lastQueryResult);
    }

    @Override
    public void buildResult(final CimResult.Builder result, final IResponse response) {
        // pass through
        buildComponentResult(result, response);
    }

    @Override
    public void finalizeResult(final CimResult.Builder result) {
        // pass through
        finalizeComponentResult(result);
    }
}
