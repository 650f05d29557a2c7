/*
 * Turns a query step that follows an earlier one into CIM-XML associator requests, one per object
 * in the previous query's result, each asking for objects associated with that object and naming
 * the association class from the query token. The nested Factory creates the token from a query
 * token. buildRequests adds the requests to the shared list, buildResult adds the objects of a
 * response to the result builder, and finalizeResult finishes up; each step also runs the matching
 * inherited component hook.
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
import com.draritra.cimiql.query.tokens.operation.EnumerateAssociatedObjectsToken;
import com.draritra.cimiql.result.CimResult;
import com.draritra.cimiql.schema.CimObject;

import java.util.List;

public final class CimXmlEnumerateAssociatedObjectsToken extends RequestToken
{
    public static final class Factory implements IRequestTokenFactory
    {
        @Override
        public RequestToken createRequestToken(QueryToken queryToken)
        {
            return new CimXmlEnumerateAssociatedObjectsToken(queryToken);
        }
    }

    public CimXmlEnumerateAssociatedObjectsToken(QueryToken queryToken)
    {
        super(queryToken);
    }

    @Override
    public EnumerateAssociatedObjectsToken getQueryToken()
    {
        return (EnumerateAssociatedObjectsToken) super.getQueryToken();
    }

    @Override
    public void buildRequests(CimConnectionParameters connectionParameters, List<IRequest> requests, IRequest request, CimResult lastQueryResult)
    {
        // The caller must pass no request, because the parameter is reused to hold each new
        // request. Both asserts are checked only when the JVM runs with assertions enabled.
        assert (request == null);
        // A previous result is required because the source objects come from it. If that result
        // holds no objects, the loop adds no request.
        assert (lastQueryResult != null);

        // Enumerate the associated objects of every object in the previous query result.

        for (CimObject obj : lastQueryResult.getObjects())
        {
            // Namespace, class name and keys identify the source object, so two objects in the
            // previous result yield two separate requests.
            request = new CimXmlRequest().setMethodCall(MethodCall.ASSOCIATORS).setNamespace(obj.getNamespace()).setClassname(obj.getClassName()).setKeys(obj.getKeys())
                    .setAssociatorClassname(this.getQueryToken().getClassname());
            requests.add(request);

            // Component requests are built once per source object, right after that object's own
            // request is in the list.
            buildComponentRequests(connectionParameters, requests, request, lastQueryResult);
        }
    }

    @Override
    public void buildResult(CimResult.Builder result, IResponse response)
    {
        result.addObjects(response.getObjects());

        buildComponentResult(result, response);
    }

    @Override
    public void finalizeResult(CimResult.Builder result)
    {
        finalizeComponentResult(result);
    }
}
