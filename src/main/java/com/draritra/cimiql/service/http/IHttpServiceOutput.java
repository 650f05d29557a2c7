package com.draritra.cimiql.service.http;

import com.draritra.cimiql.service.IServiceOutput;

/**
 * An output from the <code>IHttpService</code> that can
 * be correlated with a request.
 */
public interface IHttpServiceOutput extends IServiceOutput, IHttpResponseMessage {
}
