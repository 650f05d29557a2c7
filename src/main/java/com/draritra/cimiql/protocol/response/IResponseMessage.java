/*
 * Serializable raw response message exposing its payload and any exception it carries.
 */
package com.draritra.cimiql.protocol.response;

import java.io.Serializable;

public interface IResponseMessage extends Serializable {

    public Object getData();

    public Throwable getException();

}
