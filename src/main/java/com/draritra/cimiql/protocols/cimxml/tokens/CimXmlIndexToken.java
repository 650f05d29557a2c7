/*
 * Narrows the result to the single object at a query index. Requests and per-response results pass
 * straight to the component tokens. Only finalizeResult acts: it replaces the object list with the
 * chosen object, or with nothing, before finalizing the components.
 */
package com.draritra.cimiql.protocols.cimxml.tokens;

import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.protocol.request.IRequest;
import com.draritra.cimiql.protocol.request.IRequestTokenFactory;
import com.draritra.cimiql.protocol.request.RequestToken;
import com.draritra.cimiql.protocol.response.IResponse;
import com.draritra.cimiql.query.QueryToken;
import com.draritra.cimiql.query.tokens.IndexToken;
import com.draritra.cimiql.result.CimResult;
import com.draritra.cimiql.schema.CimObject;

import java.util.List;

public final class CimXmlIndexToken extends RequestToken {
    public static class Factory implements IRequestTokenFactory {
        @Override public RequestToken createRequestToken(final QueryToken queryToken) {
            return new CimXmlIndexToken(queryToken);
        }
    }

    public CimXmlIndexToken(final QueryToken queryToken) {
        super(queryToken);
    }

    @Override
    public IndexToken getQueryToken() {
        // The cast assumes the factory was given an IndexToken; any other query token throws
        // ClassCastException here.
        return (IndexToken)super.getQueryToken();
    }

    @Override
    public void buildRequests(final CimConnectionParameters connectionParameters, final List<IRequest> requests, final IRequest request, final CimResult lastQueryResult) {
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
        IndexToken token = getQueryToken();
        final int index = token.getIndex();
        List<CimObject.Builder> objects = result.getObjects();
        // With three objects and index 1, the second object is kept and becomes the only object in
        // the list. An index of 3 or -1 makes get throw, and the list is emptied. The change
        // reaches the result only if getObjects returns the builder's own list.
        try {
            // retain only the specified object
            CimObject.Builder obj = objects.get(index);
            objects.clear();
            objects.add(obj);
        } catch(IndexOutOfBoundsException e) {
            // an out-of-range index yields no objects
            objects.clear();
        }

        finalizeComponentResult(result);
    }
}
