package com.draritra.cimiql.protocols.cimxml;

import com.draritra.cimiql.service.http.BaseHttpResponseMessage;
import com.draritra.cimiql.service.http.IHttpResponseMessage;

import java.util.Map;

/**
 * <p>CIM-XML response message that is received from server.</p>
 *
 */
public final class CimXmlResponseMessage extends BaseHttpResponseMessage {
  private static final long serialVersionUID = 1L;

  /**
   * The throwable is passed on for the base class to keep with the status, body and headers.
   */
  public CimXmlResponseMessage(int statusCode, String body, Map<String,String> headers, Throwable e) {
    super(statusCode, body, headers, e);
  }

  /**
   * Converting constructor.
   *
   * @param message Message
   */
  public CimXmlResponseMessage(IHttpResponseMessage message) {
    super(message);
  }
}
