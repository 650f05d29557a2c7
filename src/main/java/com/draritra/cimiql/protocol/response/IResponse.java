/*
 * Parsed response: an error flag with code and message, and the CIM objects returned.
 */
package com.draritra.cimiql.protocol.response;

import com.draritra.cimiql.ErrorCode;
import com.draritra.cimiql.schema.CimObject;

public interface IResponse {

    public boolean hasError();

    public ErrorCode getErrorCode();

    public String getError();

    public CimObject[] getObjects();
}
