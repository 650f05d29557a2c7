package com.draritra.cimiql.service.http;

import com.draritra.cimiql.request.message.IRequestMessage;

import java.util.Map;

/**
 * A type of request message that is used specifically to interact with the
 * <code>IHttpService</code>.
 */
public interface IHttpRequestMessage extends IRequestMessage {
    @Override
    public String getData();
    /**
     * These headers are set on the POST after the content type and before Authorization.
     */
    public Map<String,String> getHeaders();
}
