/*
 * Wraps raw HTTP service output in a CimXmlResponseMessage so the CIM-XML parser can read it; the
 * class holds no state, so one instance can be reused.
 */
package com.draritra.cimiql.protocols.cimxml;

import com.google.common.base.Function;
import com.draritra.cimiql.protocol.response.IResponseMessage;
import com.draritra.cimiql.service.http.IHttpServiceOutput;

/**
 * <p>Transforms {@link IHttpServiceOutput} to a {@link CimXmlResponseMessage}.</p>
 *
 */
public final class CimXmlResponseMessageTransformer implements Function<IHttpServiceOutput, IResponseMessage> {

  /**
   * Constructor.
   */
  public CimXmlResponseMessageTransformer() {
  }

  @Override
  public CimXmlResponseMessage apply(IHttpServiceOutput httpResponse) {
    return new CimXmlResponseMessage(httpResponse);
  }
}
