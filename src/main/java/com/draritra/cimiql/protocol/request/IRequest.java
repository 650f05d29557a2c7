/*
 * A request names its target namespace and builds its own wire message from the connection
 * parameters.
 */
package com.draritra.cimiql.protocol.request;

import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.request.message.IRequestMessage;

public interface IRequest {

    public String getNamespace();

    public IRequestMessage createRequestMessage(CimConnectionParameters connectionParameters);
}
