/*
 * Parses an enumerate-instances response by turning each VALUE.NAMEDINSTANCE element, at any depth
 * under the method response, into an object builder through parseInstance. The builders are added
 * to the response in document order, and if none are found nothing is added.
 */
package com.draritra.cimiql.protocols.cimxml.parser;

import com.draritra.cimiql.protocols.cimxml.CimXmlRequest;
import com.draritra.cimiql.protocols.cimxml.CimXmlResponse;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class CimXmlEnumerateInstancesParser extends BaseCimXmlResponseMessageParser {
    @Override
    public void parseMethodResults(final CimXmlRequest request, final CimXmlResponse.Builder responseBuilder, final Element methodResponseXml) {
        NodeList elements = methodResponseXml.getElementsByTagName("VALUE.NAMEDINSTANCE");
        final int n = elements.getLength();
        for (int i = 0; i < n; ++i) {
            responseBuilder.addObject(parseInstance((Element) elements.item(i)));
        }
    }
}
