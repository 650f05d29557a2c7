/*
 * Builds a single CIM-XML enumerate-instances request for the class named in the query token, in
 * the namespace from the connection parameters. It then gathers the objects from each response
 * into the result builder. Unlike the associator and method tokens, it does not read the previous
 * query result; it only passes that result on to the component requests.
 */
package com.draritra.cimiql.protocols.cimxml.tokens.operation;

import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.protocol.request.IRequest;
import com.draritra.cimiql.protocol.request.IRequestTokenFactory;
import com.draritra.cimiql.protocol.request.MethodCall;
import com.draritra.cimiql.protocol.request.RequestToken;
import com.draritra.cimiql.protocol.response.IResponse;
import com.draritra.cimiql.protocols.cimxml.CimXmlRequest;
import com.draritra.cimiql.query.QueryToken;
import com.draritra.cimiql.query.tokens.operation.EnumerateObjectsToken;
import com.draritra.cimiql.result.CimResult;

import java.util.List;

public final class CimXmlEnumerateObjectsToken extends RequestToken
{
    public static final class Factory implements IRequestTokenFactory
    {
        @Override
        public RequestToken createRequestToken(QueryToken queryToken)
        {
            return new CimXmlEnumerateObjectsToken(queryToken);
        }
    }

    public CimXmlEnumerateObjectsToken(QueryToken queryToken)
    {
        super(queryToken);
    }

    @Override
    public EnumerateObjectsToken getQueryToken()
    {
        return (EnumerateObjectsToken) super.getQueryToken();
    }

    @Override
    public void buildRequests(CimConnectionParameters connectionParameters, List<IRequest> requests, IRequest request, CimResult lastQueryResult)
    {
        // Callers must pass a null request. The parameter then holds the one request this token
        // creates.
        assert (request == null);

        request = new CimXmlRequest().setMethodCall(MethodCall.ENUMERATE_INSTANCES).setNamespace(connectionParameters.getNamespace()).setClassname(getQueryToken().getClassname());
        requests.add(request);

        // The request is already in the list when component requests are built, so any requests
        // they add come after it.
        buildComponentRequests(connectionParameters, requests, request, lastQueryResult);
    }

    @Override
    public void buildResult(CimResult.Builder result, IResponse response)
    {
        result.addObjects(response.getObjects());

        // The response's objects are added first, then the inherited component hook handles the
        // same response.
        buildComponentResult(result, response);
    }

    @Override
    public void finalizeResult(CimResult.Builder result)
    {
        // No work of its own is left at the end; only the components are finalized.
        finalizeComponentResult(result);
    }
}
