package com.draritra.cimiql.service.http;

import com.draritra.cimiql.protocol.response.IResponseMessage;

import java.util.Map;

/**
 * A type of response message that is used specifically to store the
 * server's http request result.
 */
public interface IHttpResponseMessage extends IResponseMessage {
	@Override
	public String getData();
	/**
	 * This is 0 when no request was sent, for example when every credential has failed.
	 */
	public int getStatusCode();
	public Map<String,String> getHeaders();
}
