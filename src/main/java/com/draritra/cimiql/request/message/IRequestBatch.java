/*
 * Contract for a batch that gathers requests fluently and packs them into one request message.
 */
package com.draritra.cimiql.request.message;

import com.draritra.cimiql.protocol.request.IRequest;

import java.util.List;

public interface IRequestBatch
{
    public List<? extends IRequest> getRequests();

    public IRequestBatch addRequest(IRequest request);

    public IRequestMessage createRequestMessage();
}
