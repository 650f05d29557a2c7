/*
 * Creates a CimXmlMethodCallToken from any query token, the same kind of token that
 * CimXmlMethodCallToken.Factory builds.
 */
package com.draritra.cimiql.protocols.cimxml.tokens.operation;

import com.draritra.cimiql.protocol.request.IRequestTokenFactory;
import com.draritra.cimiql.protocol.request.RequestToken;
import com.draritra.cimiql.query.QueryToken;

public final class CimXmlInternalMethodCallTokenFactory implements IRequestTokenFactory
{
    @Override
    public RequestToken createRequestToken(QueryToken queryToken)
    {
        return new CimXmlMethodCallToken(queryToken);
    }
}
