/*
 * Creates the protocol-specific request token that mirrors one query token.
 */
package com.draritra.cimiql.protocol.request;

import com.draritra.cimiql.query.QueryToken;

public interface IRequestTokenFactory {

    public RequestToken createRequestToken(QueryToken queryToken);
}
