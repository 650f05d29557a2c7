package com.draritra.cimiql.protocols.cimxml;

import org.w3c.dom.Element;

/**
 * <p>Parser for CIM-XML message content.</p>
 *
 */
public interface ICimXmlResponseMessageParser {

  /**
   * Demarshal XML representation returned from method call into {@link CimObject} structures.
   *
   * @param request Request that prompted resulting to be produced, not {@code null}
   * @param builder Response builder responsible for assembling results.
   * @param nodeXml XML element containing return value as unmarshalled
   */
  void parseMethodResults(CimXmlRequest request, CimXmlResponse.Builder builder, Element nodeXml);
}
