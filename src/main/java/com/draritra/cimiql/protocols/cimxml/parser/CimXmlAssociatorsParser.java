/*
 * Parses an associators response. Each VALUE.OBJECTWITHPATH element becomes an object and is added
 * to the response. Before that, each object is tagged with an association that records the path of
 * the object the request started from, built from the request's namespace, class name and keys.
 */
package com.draritra.cimiql.protocols.cimxml.parser;

import com.draritra.cimiql.protocols.cimxml.CimXmlRequest;
import com.draritra.cimiql.protocols.cimxml.CimXmlResponse;
import com.draritra.cimiql.result.CimObjectAssociation;
import com.draritra.cimiql.schema.CimObject;
import com.draritra.cimiql.schema.CimObjectPath;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class CimXmlAssociatorsParser extends BaseCimXmlResponseMessageParser {
    @Override
    public void parseMethodResults(final CimXmlRequest request, final CimXmlResponse.Builder responseBuilder, final Element methodResponseXml) {
        NodeList elements = methodResponseXml.getElementsByTagName("VALUE.OBJECTWITHPATH");
        final int n = elements.getLength();
        for (int i = 0; i < n; ++i) {
            CimObject.Builder obj = parseInstance((Element) elements.item(i));
            // The origin path depends only on the request, so every object in the loop gets the
            // same string.
            final String associatedOriginPath = new CimObjectPath(request.getNamespace(), request.getClassname(), request.getKeys()).toString();
            obj.addAssociation(new CimObjectAssociation(associatedOriginPath));
            responseBuilder.addObject(obj);
        }
    }
}
