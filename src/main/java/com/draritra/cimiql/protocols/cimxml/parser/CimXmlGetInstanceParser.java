/*
 * Parses a get-instance response. Only the first INSTANCE element is read, and its class name
 * comes from that element's own CLASSNAME attribute. The keys sent in the request are added to the
 * parsed object.
 */
package com.draritra.cimiql.protocols.cimxml.parser;

import com.draritra.cimiql.protocols.cimxml.CimXmlRequest;
import com.draritra.cimiql.protocols.cimxml.CimXmlResponse;
import com.draritra.cimiql.schema.CimObject;
import com.draritra.cimiql.schema.CimObjectProperty;

import org.w3c.dom.Element;

public final class CimXmlGetInstanceParser extends BaseCimXmlResponseMessageParser {
    @Override
    public void parseMethodResults(final CimXmlRequest request, final CimXmlResponse.Builder responseBuilder, final Element methodResponseXml) {
        // With no INSTANCE element this is null, and parseInstance then fails with
        // NullPointerException.
        final Element instanceXml = (Element) methodResponseXml.getElementsByTagName("INSTANCE").item(0);
        final CimObject.Builder objBuilder = parseInstance(instanceXml);

        // attach the keys of the request to the parsed object
        for (CimObjectProperty key : request.getKeys()) {
            objBuilder.addKey(key);
        }

        responseBuilder.addObject(objBuilder);
    }

    @Override
    protected final String parseClassname(final Element instanceXml) {
        return instanceXml.getAttribute("CLASSNAME");
    }
}
