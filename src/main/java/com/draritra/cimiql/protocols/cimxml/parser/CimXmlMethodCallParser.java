/*
 * Parses a method-call response by turning each VALUE.OBJECTWITHPATH element into an object
 * builder and adding it to the response. Unlike the associators parser, it attaches no
 * association, and when no such element is found the response is left unchanged.
 */
package com.draritra.cimiql.protocols.cimxml.parser;

import com.draritra.cimiql.protocols.cimxml.CimXmlRequest;
import com.draritra.cimiql.protocols.cimxml.CimXmlResponse;
import com.draritra.cimiql.schema.CimObject;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class CimXmlMethodCallParser extends BaseCimXmlResponseMessageParser {
    @Override
    public void parseMethodResults(final CimXmlRequest request, final CimXmlResponse.Builder responseBuilder, final Element methodResponseXml) {
        NodeList elements = methodResponseXml.getElementsByTagName("VALUE.OBJECTWITHPATH");
        final int n = elements.getLength();
        for (int i = 0; i < n; ++i) {
            CimObject.Builder obj = parseInstance((Element) elements.item(i));
            responseBuilder.addObject(obj);
        }
    }
}
