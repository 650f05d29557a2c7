/*
 * Builds CimObject builders from CIM-XML instance elements for the concrete response parsers,
 * which find instance elements in a method response and pass each one to parseInstance.
 * parseInstance takes the namespace from the instance path and the class name from parseClassname,
 * which subclasses may override. It then adds one key per KEYBINDING and one property per PROPERTY
 * and PROPERTY.ARRAY descendant. Tag searches use getElementsByTagName, so they match descendants
 * at any depth, in document order.
 */
package com.draritra.cimiql.protocols.cimxml.parser;

import com.google.common.collect.Lists;
import com.draritra.cimiql.protocols.cimxml.ICimXmlResponseMessageParser;
import com.draritra.cimiql.schema.CimObject;
import com.draritra.cimiql.schema.CimObjectProperty;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class BaseCimXmlResponseMessageParser implements ICimXmlResponseMessageParser {

    /**
     * All scalar properties are added before all array properties, so the builder's property order
     * follows tag kind rather than document order. Tag matching is exact, so the "PROPERTY" search
     * never also picks up "PROPERTY.ARRAY" elements.
     */
    protected final CimObject.Builder parseInstance(final Element instanceXml) {
        CimObject.Builder objBuilder = new CimObject.Builder();

        // the _path_ components
        objBuilder.setNamespace(parseNamespace(instanceXml));
        objBuilder.setClassName(parseClassname(instanceXml));

        NodeList elements;

        // keys
        elements = instanceXml.getElementsByTagName("KEYBINDING");
        final int keyCount = elements.getLength();
        for (int i = 0; i < keyCount; ++i) {
            objBuilder.addKey(parseKey((Element) elements.item(i)));
        }

        // properties
        elements = instanceXml.getElementsByTagName("PROPERTY");
        final int propertyCount = elements.getLength();
        for (int i = 0; i < propertyCount; ++i) {
            objBuilder.addProperty(parseProperty((Element) elements.item(i)));
        }
        elements = instanceXml.getElementsByTagName("PROPERTY.ARRAY");
        final int propertyArrayCount = elements.getLength();
        for (int i = 0; i < propertyArrayCount; ++i) {
            objBuilder.addProperty(parseProperty((Element) elements.item(i)));
        }

        return objBuilder;
    }

    /**
     * Only the first INSTANCEPATH and, inside it, the first NAMESPACEPATH are read; if either is
     * missing the namespace is null.
     */
    private String parseNamespace(final Element instanceXml) {
        Element namespacePathXml = (Element) instanceXml.getElementsByTagName("INSTANCEPATH").item(0);
        if (namespacePathXml == null) {
            return null;
        }

        namespacePathXml = (Element) namespacePathXml.getElementsByTagName("NAMESPACEPATH").item(0);
        if (namespacePathXml == null) {
            return null;
        }

        // Each trimmed NAMESPACE NAME is followed by a slash, so names "root" and "cimv2" build
        // "root/cimv2/", and the last slash is dropped to give "root/cimv2". With no NAMESPACE
        // elements the buffer stays empty and null is returned.
        StringBuffer namespace = new StringBuffer();
        final NodeList namespacesXml = namespacePathXml.getElementsByTagName("NAMESPACE");
        final int namespaceCount = namespacesXml.getLength();
        for (int i = 0; i < namespaceCount; ++i) {
            Element namespaceXml = (Element) namespacesXml.item(i);
            final String subpath = namespaceXml.getAttribute("NAME").trim();
            namespace.append(subpath).append('/');
        }
        final int len = namespace.length();
        return (len > 0) ? namespace.deleteCharAt(len - 1).toString() : null;
    }

    /**
     * Reads CLASSNAME from the first INSTANCENAME descendant; if there is none, item(0) returns
     * null and this throws NullPointerException.
     */
    protected String parseClassname(final Element instanceXml) {
        Element instanceNameXml = (Element) instanceXml.getElementsByTagName("INSTANCENAME").item(0);
        return instanceNameXml.getAttribute("CLASSNAME");
    }

    protected final CimObjectProperty parseKey(final Element keyBindingXml) {
        final String name = keyBindingXml.getAttribute("NAME");
        final Element keyValueXml = (Element) keyBindingXml.getElementsByTagName("KEYVALUE").item(0);
        // The VALUETYPE is upper-cased to match an enum constant name, and a value with no such
        // constant makes valueOf throw IllegalArgumentException. Only the first KEYVALUE is read.
        final CimObjectProperty.ScalarValue.Type type = CimObjectProperty.ScalarValue.Type.valueOf(keyValueXml.getAttribute("VALUETYPE").toUpperCase());
        final String value = keyValueXml.getTextContent().trim();
        return new CimObjectProperty(name, value, type);
    }

    protected final CimObjectProperty parseProperty(final Element propertyXml) {
        final String name = propertyXml.getAttribute("NAME");
        final CimObjectProperty.ScalarValue.Type type = CimObjectProperty.ScalarValue.Type.valueOf(propertyXml.getAttribute("TYPE").toUpperCase());
        CimObjectProperty.IValue value = null;
        // Array values come from the VALUE elements of the first VALUE.ARRAY, each trimmed; with
        // no VALUE.ARRAY the property gets an empty array.
        if (("PROPERTY.ARRAY").equals(propertyXml.getTagName())) {
            List<String> values = Lists.newArrayList();
            Element valueArrayXml = (Element)propertyXml.getElementsByTagName("VALUE.ARRAY").item(0);
            if(valueArrayXml != null) {
                NodeList elements = valueArrayXml.getElementsByTagName("VALUE");
                int valueCount = elements.getLength();
                for(int i = 0; i < valueCount; i++) {
                    values.add(elements.item(i).getTextContent().trim());
                }   
            }
            value = new CimObjectProperty.ArrayValue(values.toArray(new String[0]), type);
        } else {
            // The scalar value is the trimmed text of the whole element, so text from any nested
            // elements is joined in.
            value = new CimObjectProperty.ScalarValue(propertyXml.getTextContent().trim(), type);
        }
        return new CimObjectProperty(name, value);
    }

}
