/*
 * Holds the headers and XML body of an HTTP request message and returns them through the message
 * interface; Gson names them "headers" and "xml".
 */
package com.draritra.cimiql.service.http;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public abstract class BaseHttpRequestMessage implements IHttpRequestMessage
{
	private static final long serialVersionUID = 1L;

	@SerializedName("headers") private final Map<String, String> fHeaders;
	@SerializedName("xml") private final String fXml;

	protected BaseHttpRequestMessage(final Map<String, String> headers, final String xml)
	{
		this.fHeaders = headers;
		this.fXml = xml;
	}

	@Override
	public Map<String, String> getHeaders()
	{
		return this.fHeaders;
	}

	@Override
	public String getData()
	{
		return this.fXml;
	}
}
