package com.draritra.cimiql.util;

import com.draritra.cimiql.CimException;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM helpers for building request and result documents and for reading replies.
 */
public final class Xml {

    private static DocumentBuilder newDocumentBuilder() {
        try {
            // A new factory and builder on each call, since a DocumentBuilder is not safe to share
            // between threads.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (final ParserConfigurationException e) {
            // Only a misconfigured parser raises this, so it is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * @return the root element of a new document
     */
    public static Element create(final String rootName) {
        final Document doc = newDocumentBuilder().newDocument();
        final Element root = doc.createElement(rootName);
        doc.appendChild(root);
        return root;
    }

    public static Element append(final Element parent, final String name) {
        // The element is created through the parent's document, since a node can only be appended
        // within the document that made it.
        final Element element = parent.getOwnerDocument().createElement(name);
        parent.appendChild(element);
        return element;
    }

    public static Element appendText(final Element parent, final String name, final String text) {
        final Element element = append(parent, name);
        element.setTextContent(text);
        return element;
    }

    /**
     * A null text leaves the element empty, as for a result that has an error code but no message.
     */
    public static Element appendCdata(final Element parent, final String name, final String text) {
        final Element element = append(parent, name);
        if (text != null) {
            // A CDATA section keeps markup characters in the text without escaping them.
            element.appendChild(parent.getOwnerDocument().createCDATASection(text));
        }
        return element;
    }

    public static Document parse(final String xml) throws CimException {
        try {
            // Reading from a StringReader parses the text as given, with no encoding detection
            // from bytes.
            return newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (final SAXException | IOException e) {
            throw new CimException(e);
        }
    }

    /**
     * Walks down the direct children by tag name.
     *
     * @return the element reached, or null as soon as one step is missing
     */
    public static Element traverse(final Element from, final String... names) {
        Element current = from;
        for (String name : names) {
            Element next = null;
            // Only direct children are examined, and the first match wins. Text and other
            // non-element nodes are skipped.
            for (Node child = current.getFirstChild(); child != null; child = child.getNextSibling()) {
                if ((child instanceof Element) && name.equals(((Element) child).getTagName())) {
                    next = (Element) child;
                    break;
                }
            }
            if (next == null) {
                return null;
            }
            current = next;
        }
        return current;
    }

    public static Element get(final Element context, final String xpath) throws CimException {
        return get(context, xpath, true);
    }

    /**
     * @return the first element the XPath selects; null when there is none and it is not required
     */
    public static Element get(final Element context, final String xpath, final boolean required) throws CimException {
        final Node node;
        try {
            // A new XPath object on each call, since XPath objects are not safe to share between
            // threads.
            node = (Node) XPathFactory.newInstance().newXPath().evaluate(xpath, context, XPathConstants.NODE);
        } catch (final XPathExpressionException e) {
            throw new CimException(e);
        }
        // A selected attribute or text node counts as no element.
        if (node instanceof Element) {
            return (Element) node;
        }
        if (required) {
            throw new CimException("No element at " + xpath);
        }
        return null;
    }

    private Xml() {
    }
}
