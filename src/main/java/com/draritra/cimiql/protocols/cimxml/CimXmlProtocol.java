/*
 * CIM-XML protocol binding: it maps each query token class to the factory that builds its CIM-XML
 * request token, creates request batches, sends request messages and turns replies into responses.
 * send() either answers from the engine's loopback, when one is configured, or issues an HTTP
 * request and converts its output with CimXmlResponseMessageTransformer; either way the caller
 * gets a ListenableFuture. createResponse parses a CimXmlResponseMessage in the context of the
 * CimXmlRequest it answers. The WBEM connection parameters and CIM-XML message types it expects
 * are checked only by asserts, before the casts.
 */
package com.draritra.cimiql.protocols.cimxml;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.draritra.cimiql.CimEngineSettings;
import com.draritra.cimiql.CimException;
import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.connection.ITransactionLoopback;
import com.draritra.cimiql.log.CimLog;
import com.draritra.cimiql.log.transaction.Transaction;
import com.draritra.cimiql.protocol.BaseProtocol;
import com.draritra.cimiql.protocol.request.IRequest;
import com.draritra.cimiql.protocol.request.IRequestTokenFactory;
import com.draritra.cimiql.protocol.response.IResponse;
import com.draritra.cimiql.protocol.response.IResponseMessage;
import com.draritra.cimiql.protocols.cimxml.tokens.CimXmlConditionToken;
import com.draritra.cimiql.protocols.cimxml.tokens.CimXmlIndexToken;
import com.draritra.cimiql.protocols.cimxml.tokens.CimXmlKeyToken;
import com.draritra.cimiql.protocols.cimxml.tokens.CimXmlParameterToken;
import com.draritra.cimiql.protocols.cimxml.tokens.CimXmlPropertiesToken;
import com.draritra.cimiql.protocols.cimxml.tokens.operation.CimXmlEnumerateAssociatedObjectsToken;
import com.draritra.cimiql.protocols.cimxml.tokens.operation.CimXmlEnumerateObjectsToken;
import com.draritra.cimiql.protocols.cimxml.tokens.operation.CimXmlGetObjectToken;
import com.draritra.cimiql.protocols.cimxml.tokens.operation.CimXmlInternalMethodCallTokenFactory;
import com.draritra.cimiql.protocols.cimxml.tokens.operation.CimXmlMethodCallToken;
import com.draritra.cimiql.protocols.cimxml.tokens.operation.method.internal._classMethodToken;
import com.draritra.cimiql.query.QueryToken;
import com.draritra.cimiql.query.tokens.ConditionToken;
import com.draritra.cimiql.query.tokens.IndexToken;
import com.draritra.cimiql.query.tokens.KeyToken;
import com.draritra.cimiql.query.tokens.ParameterToken;
import com.draritra.cimiql.query.tokens.PropertiesToken;
import com.draritra.cimiql.query.tokens.operation.EnumerateAssociatedObjectsToken;
import com.draritra.cimiql.query.tokens.operation.EnumerateObjectsToken;
import com.draritra.cimiql.query.tokens.operation.GetObjectToken;
import com.draritra.cimiql.query.tokens.operation.InternalMethodCallToken;
import com.draritra.cimiql.query.tokens.operation.MethodCallToken;
import com.draritra.cimiql.request.message.IRequestBatch;
import com.draritra.cimiql.request.message.IRequestMessage;
import com.draritra.cimiql.service.http.HttpService;
import com.draritra.cimiql.service.http.IHttpServiceOutput;
import com.draritra.cimiql.wbem.WbemConnectionParameters;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

///////////////////////////////////////////////////////////////////////////////////////////////////
//
/// CIM-XML protocol for WBEM.
//
///////////////////////////////////////////////////////////////////////////////////////////////////

public final class CimXmlProtocol extends BaseProtocol {

    private final static String NAME = "CIM-XML";
    /**
     * Keyed by exact query token class and filled only in the static block below.
     */
    private final static Map<Class<? extends QueryToken>, IRequestTokenFactory> sRequestTokenMap = new HashMap<>();

    static {
        sRequestTokenMap.put(GetObjectToken.class, new CimXmlGetObjectToken.Factory());
        sRequestTokenMap.put(EnumerateObjectsToken.class, new CimXmlEnumerateObjectsToken.Factory());
        sRequestTokenMap.put(EnumerateAssociatedObjectsToken.class, new CimXmlEnumerateAssociatedObjectsToken.Factory());
        sRequestTokenMap.put(InternalMethodCallToken.class, new CimXmlInternalMethodCallTokenFactory());
        // Both token classes share the simple name _classMethodToken, so the query one is written
        // fully qualified; the request token's constructor serves as the factory.
        sRequestTokenMap.put(com.draritra.cimiql.query.tokens.method.internal._classMethodToken.class, _classMethodToken::new);
        sRequestTokenMap.put(MethodCallToken.class, new CimXmlMethodCallToken.Factory());
        sRequestTokenMap.put(PropertiesToken.class, new CimXmlPropertiesToken.Factory());
        sRequestTokenMap.put(KeyToken.class, new CimXmlKeyToken.Factory());
        sRequestTokenMap.put(ConditionToken.class, new CimXmlConditionToken.Factory());
        sRequestTokenMap.put(IndexToken.class, new CimXmlIndexToken.Factory());
        sRequestTokenMap.put(ParameterToken.class, new CimXmlParameterToken.Factory());
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public IRequestTokenFactory getRequestTokenFactory(Class<? extends QueryToken> tokenClass) {
        // Returns null for a class with no entry, including subclasses of registered token
        // classes, since lookup is by exact class.
        return sRequestTokenMap.get(tokenClass);
    }

    @Override
    public IRequestBatch createRequestBatch(CimConnectionParameters connectionParameters) {
        return new CimXmlRequestBatch(connectionParameters);
    }

    @Override
    public ListenableFuture<IResponseMessage> send(
        int sessionId, CimConnectionParameters connectionParameters, IRequestMessage requestMessage) {
        // These asserts are checked only with assertions enabled; without them a wrong message
        // type fails at the cast below with ClassCastException.
        assert(connectionParameters instanceof WbemConnectionParameters);
        assert(requestMessage instanceof CimXmlRequestMessage);

        CimXmlRequestMessage message = (CimXmlRequestMessage)requestMessage;

        ListenableFuture<IResponseMessage> futureMessage = null;

        // A loopback set in the engine settings replaces the HTTP call entirely.
        ITransactionLoopback loopback = CimEngineSettings.get().getLoopback();
        if (loopback != null) {
            IResponseMessage responseMessage;
            try {
                // The loopback runs on the caller's thread before any future exists, so a
                // CimException is rethrown unchecked instead of being delivered through the
                // future.
                responseMessage = loopback.loopback(connectionParameters, message);
            } catch (CimException e) {
                throw new RuntimeException(e);
            }

            ListenableFutureTask<IResponseMessage> task = ListenableFutureTask.create(
                new Callable<IResponseMessage>() {

                    @Override
                    public IResponseMessage call() throws Exception {
                        return responseMessage;
                    }
                });

            // Running the task at once completes the future before it is returned, so callers and
            // listeners see a finished result.
            task.run();

            futureMessage = task;
        } else {
            ListenableFuture<IHttpServiceOutput> future =
                HttpService.get().request(sessionId, connectionParameters, message);
            // The HTTP output is converted into a response message by the transformer when the
            // request completes.
            futureMessage = Futures.transform(future, new CimXmlResponseMessageTransformer());
        }
        // Logging covers both paths and happens after the request is handed off, and only when
        // debug logging is on.
        if (CimLog.loggingDebug()) {
            CimLog.debug(new StringBuilder(NAME)
                .append(": Sent request #").append(requestMessage.getId())
                .append(" to ").append(connectionParameters.getUrl()));
            CimLog.debug(new Transaction(connectionParameters, requestMessage));
        }
        return futureMessage;
    }

    @Override
    public final IResponse createResponse(
        CimConnectionParameters parameters, IRequest request, IResponseMessage responseMessage) throws CimException {
        assert(responseMessage instanceof CimXmlResponseMessage);
        assert(request instanceof CimXmlRequest);

        // A new parser is created for each response, so no parser state carries over between
        // responses.
        return new CimXmlResponseMessageParser().parse(
            parameters, (CimXmlRequest)request, (CimXmlResponseMessage)responseMessage);
    }
}
