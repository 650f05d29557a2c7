/*
 * Applies a query condition to result objects. Request building and finalizing pass straight to
 * the component tokens. buildResult removes each object whose property named by the condition
 * fails to match, or that has no such property, and then hands the result on to the components.
 */
package com.draritra.cimiql.protocols.cimxml.tokens;

import com.google.common.collect.Lists;
import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.protocol.request.IRequest;
import com.draritra.cimiql.protocol.request.IRequestTokenFactory;
import com.draritra.cimiql.protocol.request.RequestToken;
import com.draritra.cimiql.protocol.response.IResponse;
import com.draritra.cimiql.query.Condition;
import com.draritra.cimiql.query.QueryToken;
import com.draritra.cimiql.query.tokens.ConditionToken;
import com.draritra.cimiql.result.CimResult;
import com.draritra.cimiql.schema.CimObject;
import com.draritra.cimiql.schema.CimObjectProperty;

import java.util.List;

public final class CimXmlConditionToken extends RequestToken {
    /**
     * Creates the token for a query token; the cast in getQueryToken assumes that query token is a
     * ConditionToken.
     */
    public static class Factory implements IRequestTokenFactory {
        @Override public RequestToken createRequestToken(final QueryToken queryToken) {
            return new CimXmlConditionToken(queryToken);
        }
    }

    public CimXmlConditionToken(final QueryToken queryToken) {
        super(queryToken);
    }

    @Override
    public ConditionToken getQueryToken() {
        return (ConditionToken)super.getQueryToken();
    }

    @Override
    public void buildRequests(final CimConnectionParameters connectionParameters, final List<IRequest> requests, final IRequest request, final CimResult lastQueryResult) {
        // pass through
        buildComponentRequests(connectionParameters, requests, request, lastQueryResult);
    }

    @Override
    public void buildResult(final CimResult.Builder result, final IResponse response) {
        ConditionToken token = getQueryToken();
        Condition condition = token.getCondition();
        List<CimObject.Builder> pruneObjects = Lists.newArrayList();
        // An object is kept when a property with the condition's name matches before any
        // same-named property fails; the labeled continue then skips the final add. Names are
        // compared with case-sensitive equals.
        objects: for (CimObject.Builder obj : result.getObjects()) {
            for (CimObjectProperty prop : obj.getProperties()) {
                if (condition.getName().equals(prop.getName())) {
                    if (condition.matches(prop.getValue())) {
                        // condition met -- keep the object
                        continue objects;
                    } else {
                        pruneObjects.add(obj);
                    }
                }
            }
            // Reached when no property matched, including when no property has the condition's
            // name.
            pruneObjects.add(obj);
        }

        // remove objects not meeting the condition
        for (CimObject.Builder obj : pruneObjects) {
            result.removeObject(obj);
        }
        buildComponentResult(result, response);
    }

    @Override
    public void finalizeResult(final CimResult.Builder result) {
        // pass through
        finalizeComponentResult(result);
    }
}
