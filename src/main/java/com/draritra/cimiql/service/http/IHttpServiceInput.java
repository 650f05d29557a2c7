/*
 * Supplies HttpService with the session id, connection parameters and request message it needs to
 * send one POST.
 */
package com.draritra.cimiql.service.http;

import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.service.IServiceInput;

public interface IHttpServiceInput extends IServiceInput {
	public int getSessionId();
	public CimConnectionParameters getConnectionParameters();
	public IHttpRequestMessage getRequestMessage();
}
