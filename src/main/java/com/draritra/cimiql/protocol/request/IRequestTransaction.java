/*
 * Pairs an issued request with the response it received.
 */
package com.draritra.cimiql.protocol.request;

import com.draritra.cimiql.protocol.response.IResponse;

public interface IRequestTransaction {

    public IRequest getRequest();

    public IResponse getResponse();
}
