/*
 * Builds one CIM-XML get-instance request for the class named in the query token, in the
 * connection's namespace, and collects the returned objects into the result builder. Only the
 * method call, namespace and class name are set on the request here. The constructor is private,
 * so instances come only through the nested Factory.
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
import com.draritra.cimiql.query.tokens.operation.GetObjectToken;
import com.draritra.cimiql.result.CimResult;

import java.util.List;

public final class CimXmlGetObjectToken extends RequestToken
{
    public static final class Factory implements IRequestTokenFactory
    {
        @Override
        public RequestToken createRequestToken(QueryToken queryToken)
        {
            return new CimXmlGetObjectToken(queryToken);
        }
    }

    /**
     * Private, so the nested Factory is the only way to create this token.
     */
    private CimXmlGetObjectToken(QueryToken queryToken)
    {
        super(queryToken);
    }

    @Override
    public GetObjectToken getQueryToken()
    {
        return (GetObjectToken) super.getQueryToken();
    }

    @Override
    public void buildRequests(CimConnectionParameters connectionParameters, List<IRequest> requests, IRequest request, CimResult lastQueryResult)
    {
        // Callers must pass a null request; the parameter then holds the single request built
        // below.
        assert (request == null);
        // The cast query token is fetched once and used for the class name.
        GetObjectToken queryToken = getQueryToken();

        request = new CimXmlRequest().setMethodCall(MethodCall.GET_INSTANCE).setNamespace(connectionParameters.getNamespace()).setClassname(queryToken.getClassname());
        requests.add(request);

        // Component requests are built after this request has been added, so they follow it in the
        // list.
        buildComponentRequests(connectionParameters, requests, request, lastQueryResult);
    }

    @Override
    public void buildResult(CimResult.Builder result, IResponse response)
    {
        result.addObjects(response.getObjects());

        // The response's objects go in before the component results are built from the same
        // response.
        buildComponentResult(result, response);
    }

    @Override
    public void finalizeResult(CimResult.Builder result)
    {
        finalizeComponentResult(result);
    }
}
