/*
 * Trims each result object down to the property names selected in the query. A wildcard keeps
 * every property. Otherwise each property whose name is not in the list is removed before the
 * result goes to the component tokens. Request building and finalizing pass straight through.
 */
package com.draritra.cimiql.protocols.cimxml.tokens;

import com.google.common.collect.Lists;
import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.protocol.request.IRequest;
import com.draritra.cimiql.protocol.request.IRequestTokenFactory;
import com.draritra.cimiql.protocol.request.RequestToken;
import com.draritra.cimiql.protocol.response.IResponse;
import com.draritra.cimiql.query.QueryToken;
import com.draritra.cimiql.query.tokens.PropertiesToken;
import com.draritra.cimiql.result.CimResult;
import com.draritra.cimiql.schema.CimObject;
import com.draritra.cimiql.schema.CimObjectProperty;

import java.util.List;

public final class CimXmlPropertiesToken extends RequestToken {
    public static class Factory implements IRequestTokenFactory {
        @Override public RequestToken createRequestToken(final QueryToken queryToken) {
            return new CimXmlPropertiesToken(queryToken);
        }
    }

    public CimXmlPropertiesToken(final QueryToken queryToken) {
        super(queryToken);
        assert(queryToken instanceof PropertiesToken);
    }

    @Override
    public PropertiesToken getQueryToken() {
        return (PropertiesToken)super.getQueryToken();
    }

    @Override
    public void buildRequests(final CimConnectionParameters connectionParameters, final List<IRequest> requests, final IRequest request, final CimResult lastQueryResult) {
        // pass through
        buildComponentRequests(connectionParameters, requests, request, lastQueryResult);
    }

    @Override
    public void buildResult(final CimResult.Builder result, final IResponse response) {
        PropertiesToken queryToken = getQueryToken();
        if (queryToken.isWildcard()) {
            // all properties -- nothing to filter
            buildComponentResult(result, response);
            return;
        }
        // Names must match exactly and case-sensitively. With names "Name" and "Status", an object
        // holding Name, Status and Caption keeps Name and Status and loses Caption. An empty names
        // array removes every property.
        final String[] names = queryToken.getNames();
        for (CimObject.Builder obj : result.getObjects()) {
            // Removals are gathered for each object and applied after the scan, so the property
            // list is not changed while it is being iterated.
            List<CimObjectProperty> pruneProperties = Lists.newArrayList();
            for (CimObjectProperty property : obj.getProperties()) {
                final String propertyName = property.getName();
                boolean selected = false;
                // This is a linear search, so each property costs up to one comparison per
                // selected name.
                for (String name : names) {
                    if (name.equals(propertyName)) {
                        selected = true;
                        break;
                    }
                }
                if (!selected) {
                    pruneProperties.add(property);
                }
            }

            // remove properties not selected
            for (CimObjectProperty property : pruneProperties) {
                obj.removeProperty(property);
            }
        }
        buildComponentResult(result, response);
    }

    @Override
    public void finalizeResult(final CimResult.Builder result) {
        // pass through
        finalizeComponentResult(result);
    }
}
