/*
 * Serves as the base for CIM-XML tokens that handle internal method calls. It narrows the query
 * token to a MethodCallToken, and subclasses supply the request and result building.
 */
package com.draritra.cimiql.protocols.cimxml.tokens.operation;

import com.draritra.cimiql.protocol.request.RequestToken;
import com.draritra.cimiql.query.QueryToken;
import com.draritra.cimiql.query.tokens.operation.MethodCallToken;

public abstract class CimXmlInternalMethodCallToken extends RequestToken
{
    public CimXmlInternalMethodCallToken(QueryToken queryToken)
    {
        super(queryToken);
    }

    @Override
    public MethodCallToken getQueryToken()
    {
        // The cast throws ClassCastException if the token was built from another kind of query
        // token.
        return (MethodCallToken) super.getQueryToken();
    }
}
