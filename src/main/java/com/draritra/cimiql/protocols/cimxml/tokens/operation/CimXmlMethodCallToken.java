/*
 * Turns a method-call step into one CIM-XML extrinsic method request per object of the previous
 * query result. Each request is addressed by that object's namespace, class name and keys, and
 * names the method from the query token. buildResult takes nothing from responses, so the result
 * builder receives only what finalizeResult and the components add.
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
import com.draritra.cimiql.query.tokens.operation.MethodCallToken;
import com.draritra.cimiql.result.CimResult;
import com.draritra.cimiql.schema.CimObject;

import java.util.List;

public final class CimXmlMethodCallToken extends RequestToken
{
    public static final class Factory implements IRequestTokenFactory
    {
        @Override
        public RequestToken createRequestToken(QueryToken queryToken)
        {
            return new CimXmlMethodCallToken(queryToken);
        }
    }

    public CimXmlMethodCallToken(QueryToken queryToken)
    {
        super(queryToken);
    }

    @Override
    public MethodCallToken getQueryToken()
    {
        return (MethodCallToken) super.getQueryToken();
    }

    /**
     * Responses from the method calls are not added to the result, and no component results are
     * built here either.
     */
    @Override
    public void buildResult(CimResult.Builder result, IResponse lastResponse)
    {
        // Do nothing.
    }

    @Override
    public void buildRequests(CimConnectionParameters connectionParameters, List<IRequest> requests, IRequest request, CimResult lastQueryResult)
    {
        assert (request == null);
        // The objects to call the method on come from the previous result. If it holds no objects,
        // no request is built.
        assert (lastQueryResult != null);

        // Call the method for every object in the previous query result.

        for (CimObject obj : lastQueryResult.getObjects())
        {
            // Each object gets its own request. For example, three objects yield three requests,
            // each followed by its component requests.
            request = new CimXmlRequest().setMethodCall(MethodCall.EXTRINSIC).setMethodName(this.getQueryToken().getMethodName()).setNamespace(obj.getNamespace())
                    .setClassname(obj.getClassName()).setKeys(obj.getKeys());
            requests.add(request);

            buildComponentRequests(connectionParameters, requests, request, lastQueryResult);
        }
    }

    @Override
    public void finalizeResult(CimResult.Builder result)
    {
        // Finalization is left entirely to the inherited component hook.
        finalizeComponentResult(result);
    }
}
