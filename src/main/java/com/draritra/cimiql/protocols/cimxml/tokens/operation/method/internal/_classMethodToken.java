/*
 * Marks the _class() query method as unavailable over CIM-XML. Building requests or building a
 * result throws UnsupportedOperationException, so a query using it fails as soon as requests are
 * built. finalizeResult alone runs normally, handing off to the inherited component hook.
 */
package com.draritra.cimiql.protocols.cimxml.tokens.operation.method.internal;

import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.protocol.request.IRequest;
import com.draritra.cimiql.protocol.response.IResponse;
import com.draritra.cimiql.protocols.cimxml.tokens.operation.CimXmlInternalMethodCallToken;
import com.draritra.cimiql.query.QueryToken;
import com.draritra.cimiql.result.CimResult;

import java.util.List;

public final class _classMethodToken extends CimXmlInternalMethodCallToken
{
    public _classMethodToken(QueryToken queryToken)
    {
        super(queryToken);
    }

    @Override
    public void buildRequests(CimConnectionParameters connectionParameters, List<IRequest> requests, IRequest currentRequest, CimResult lastQueryResult)
    {
        // Thrown before anything is added to the request list, so the list is left unchanged.
        throw new UnsupportedOperationException("_class() not supported by CIM-XML");
    }

    @Override
    public void buildResult(CimResult.Builder result, IResponse response)
    {
        throw new UnsupportedOperationException("_class() not supported by CIM-XML");
    }

    @Override
    public void finalizeResult(CimResult.Builder result)
    {
        // Finalization does not throw and still runs the components' finalization.
        finalizeComponentResult(result);
    }
}
