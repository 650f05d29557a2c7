/*
 * Turns a parsed query into a request token tree for one protocol. The query's operation token
 * becomes the root, and each query component, recursively, becomes a request component made by the
 * factory the protocol returns for that token's runtime class. The returned root mirrors the whole
 * query tree shape.
 */
package com.draritra.cimiql.protocol.request;

import com.draritra.cimiql.protocol.IProtocol;
import com.draritra.cimiql.query.Query;
import com.draritra.cimiql.query.QueryToken;

import java.util.List;

public final class RequestTokenBuilder {

    public RequestToken buildRequestToken(
        IProtocol protocol,
        Query query) {

        // Create the Request tokens to match the query profile, using the supplied Protocol.

        QueryToken queryOpToken = query.getOperationToken();
        // The factory is looked up by the token's runtime class, so each query token class that
        // can occur needs its own registration in the protocol.
        IRequestTokenFactory factory = protocol.getRequestTokenFactory(queryOpToken.getClass());
        RequestToken requestOpToken = factory.createRequestToken(queryOpToken);

        createComponentRequestTokens(protocol, queryOpToken, requestOpToken);

        return requestOpToken;
    }

    private static void createComponentRequestTokens(
        IProtocol protocol,
        QueryToken parentQueryToken,
        RequestToken parentRequestToken) {

        List<QueryToken> components = parentQueryToken.getComponents();
        for (int i=0, n=components.size(); i<n; i++) {
            QueryToken queryToken = components.get(i);
            IRequestTokenFactory factory = protocol.getRequestTokenFactory(queryToken.getClass());
            RequestToken requestToken = factory.createRequestToken(queryToken);
            // The child is attached before recursing, so the tree is built depth-first with
            // children in the query's component order.
            parentRequestToken.addComponent(requestToken);
            createComponentRequestTokens(protocol, queryToken, requestToken);
        }
    }

}
