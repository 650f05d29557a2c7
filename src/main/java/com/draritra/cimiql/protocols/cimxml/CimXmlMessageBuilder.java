/*
 * Builds CIM-XML request messages: an XML document rooted at CIM holding one MESSAGE, which
 * contains either a single SIMPLEREQ or a MULTIREQ of several, plus the HTTP headers the request
 * is sent with. A single-call builder is configured through its setters and build() serializes the
 * DOM into a CimXmlRequestMessage. A batch builder holds other single-call builders and asks each
 * to append its own SIMPLEREQ under one MULTIREQ, so method, namespace, class names, keybindings
 * and parameters come from the wrapped builders while the message id and headers come from the
 * batch builder. The message id must be set before build(), and a single-call builder needs a
 * namespace, because its namespace path is split from it.
 */
package com.draritra.cimiql.protocols.cimxml;

import com.google.common.collect.Maps;
import com.draritra.cimiql.protocol.request.MethodCall;
import com.draritra.cimiql.query.Parameter;
import com.draritra.cimiql.schema.CimObjectProperty;
import com.draritra.cimiql.util.Xml;

import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class CimXmlMessageBuilder implements ICimXmlLang {

    /**
     * Null only for a batch builder; for a single call it picks METHODCALL (extrinsic) versus
     * IMETHODCALL and the method header value.
     */
    private final MethodCall fMethod;
    /**
     * Non-null only for a batch; its presence, not fMethod, decides between SIMPLEREQ and
     * MULTIREQ.
     */
    private final List<CimXmlMessageBuilder> fBatchedRequestBuilders;

    /**
     * Written as the MESSAGE ID attribute of the outer message only; wrapped builders' ids are
     * never written.
     */
    private int fMessageId;
    /**
     * Read only when fMethod is EXTRINSIC, as the METHODCALL NAME attribute and the method header.
     */
    private String fExtrinsicMethodName;
    /**
     * Split on SLASH into segments, each written as one NAMESPACE element; also sent unsplit in
     * the object header.
     */
    private String fNamespace;
    private String fClassname;
    /**
     * Sent as the AssocClass parameter, and only by ASSOCIATORS calls.
     */
    private String fAssociatorClassname;
    /**
     * Parameter name to value; repeated names keep the last value, and element order follows
     * HashMap iteration order.
     */
    private Map<String, String> fMethodCallParameters;
    /**
     * Key property name to scalar value, written as KEYBINDING elements of the target
     * INSTANCENAME.
     */
    private Map<String, String> fMethodCallKeybindings;

    /**
     * GET_INSTANCE and ENUMERATE_INSTANCES start with the local-only and include-qualifiers
     * parameters set to FALSE; other methods start with no parameters. A later
     * setMethodCallParameters call replaces this map and drops those defaults.
     */
    public CimXmlMessageBuilder(MethodCall method) {
        fMethod = method;
        fBatchedRequestBuilders = null;

        switch (fMethod) {
            case GET_INSTANCE:
            case ENUMERATE_INSTANCES:
                fMethodCallParameters = new HashMap<>();
                fMethodCallParameters.put(PARAMETER_LOCAL_ONLY, FALSE);
                fMethodCallParameters.put(PARAMETER_INCLUDE_QUALIFIERS, FALSE);
                break;
        }
    }

    /**
     * The list is stored as given, not copied, so later changes to it or to its builders show up
     * in build().
     */
    public CimXmlMessageBuilder(List<CimXmlMessageBuilder> batchedBuilders) {
        fBatchedRequestBuilders = batchedBuilders;
        // A batch has no method of its own, so build() sends no CIMMethod header for it.
        fMethod = null;
    }

    public String getNamespace() {
        return fNamespace;
    }

    /**
     * Splits with String.split, so an empty segment, such as one from a leading separator, becomes
     * a NAMESPACE with an empty name, while trailing empty segments are dropped.
     */
    public String[] getNamespaceTokens() {
        return fNamespace.split(SLASH);
    }

    public void setNamespace(String namespace) {
        // Rejects null and empty strings, so a namespace set here can always be split.
        if (StringUtils.isEmpty(namespace)) throw new IllegalArgumentException("Namespace not specified.");
        fNamespace = namespace;
    }

    public void setMessageId(int messageId) {
        // The assert is checked only with assertions enabled; otherwise a zero or negative id is
        // stored as given.
        assert(messageId > 0);
        fMessageId = messageId;
    }

    public MethodCall getMethod() {
        return fMethod;
    }

    public String getClassname() {
        return fClassname;
    }

    public void setClassname(String classname) {
        fClassname = classname;
    }

    public String getAssociatorClassname() {
        return fAssociatorClassname;
    }

    public void setAssociatorClassname(String classname) {
        fAssociatorClassname = classname;
    }

    public Map<String, String> getMethodCallParameters() {
        // Read-only view of the current map; since the setter installs a new map, a view taken
        // earlier keeps showing the old entries.
        if (fMethodCallParameters == null) return null;
        else return Collections.unmodifiableMap(fMethodCallParameters);
    }

    /**
     * Null clears all parameters, including the constructor defaults.
     */
    public void setMethodCallParameters(List<Parameter> parameters) {
        if (parameters == null) {
            fMethodCallParameters = null;
        } else {
            fMethodCallParameters = new HashMap<>();
            for (Parameter parameter : parameters) {
                fMethodCallParameters.put(parameter.getName(), parameter.getValue());
            }
        }
    }

    public Map<String, String> getMethodCallKeybindings() {
        if (fMethodCallKeybindings == null) return null;
        else return Collections.unmodifiableMap(fMethodCallKeybindings);
    }

    /**
     * Null removes all keybindings; a repeated property name keeps the value of its last
     * occurrence.
     */
    public void setMethodCallKeybindings(List<CimObjectProperty> keys) {
        if (keys == null) {
            fMethodCallKeybindings = null;
        } else {
            fMethodCallKeybindings = new HashMap<>();
            for (CimObjectProperty key : keys) {
                fMethodCallKeybindings.put(key.getName(), key.getScalarValue());
            }
        }
    }

    public void setExtrinsicMethodName(String methodName) {
        fExtrinsicMethodName = methodName;
    }

    public String getExtrinsicMethodName() {
        return fExtrinsicMethodName;
    }

    public int getMessageId() {
        return fMessageId;
    }

    public CimXmlRequestMessage build() {
        assert(fMessageId > 0);

        // Create XML Document DOM

        Document doc = createXmlDocument();

        // Convert from Document DOM to XML for message insertion.

        Transformer transformer;
        try {
            // The no-argument newTransformer gives an identity transform, which writes the DOM out
            // unchanged.
            transformer = TransformerFactory.newInstance().newTransformer();
        } catch (TransformerConfigurationException e) {
            // Configuration and transform failures are rethrown unchecked, so build() declares no
            // checked exceptions.
            throw new RuntimeException(e);
        } catch (TransformerFactoryConfigurationError e) {
            throw new RuntimeException(e);
        }
        StringWriter strWriter = new StringWriter();
        try {
            transformer.transform(new DOMSource(doc), new StreamResult(strWriter));
        } catch (TransformerException e) {
            throw new RuntimeException(e);
        }
        String xml = strWriter.toString();

        // Create HTTP headers for this message request.

        Map<String, String> headers = Maps.newHashMap();
        headers.put(HEADER_CIM_OPERATION, HEADER_METHOD_CALL);
        // A batch sends its own namespace here, not those of its wrapped builders.
        headers.put(HEADER_CIM_OBJECT, fNamespace);
        headers.put(HEADER_CIM_PROTOCOL_VERSION, HEADER_CIM_PROTOCOL_VERSION_VALUE);
        // An extrinsic call names its own method, as its METHODCALL element does.
        if (fMethod != null) {
            headers.put(HEADER_CIM_METHOD, fMethod == MethodCall.EXTRINSIC ? fExtrinsicMethodName : fMethod.toString());
        }

        // Create the request message.

        return new CimXmlRequestMessage(fMessageId, headers, xml);
    }

    /**
     * Runs on this builder for a single request, and from a batch builder on each wrapped builder,
     * so each SIMPLEREQ is filled from that wrapped builder's own settings.
     */
    protected Element appendSimpleRequestDom(Element parentDom) {
        Element requestDom = Xml.append(parentDom, XML_SIMPLEREQ);
        appendMethodcallDom(requestDom);
        return requestDom;
    }

    private Document createXmlDocument() {
        Element cimDom = Xml.create(XML_CIM);
        cimDom.setAttribute(XML_CIMVERSION, XML_CIMVERSION_VALUE);
        cimDom.setAttribute(XML_DTDVERSION, XML_DTDVERSION_VALUE);

        Element messageDom = appendMessageDom(cimDom);
        appendRequestDom(messageDom);

        // Returns the document that owns the CIM root, so everything appended under it is
        // serialized.
        return cimDom.getOwnerDocument();
    }

    private final Element appendMessageDom(Element cimDom) {
        Element messageDom = Xml.append(cimDom, XML_MESSAGE);
        messageDom.setAttribute(XML_ID, Integer.toString(fMessageId));
        messageDom.setAttribute(XML_PROTOCOLVERSION, XML_PROTOCOLVERSION_VALUE);
        return messageDom;
    }

    private Element appendRequestDom(Element messageDom) {
        if (fBatchedRequestBuilders == null) return appendSimpleRequestDom(messageDom);
        else return appendMultiRequestDom(messageDom);
    }

    private Element appendMultiRequestDom(Element messageDom) {
        Element requestDom = Xml.append(messageDom, XML_MULTIREQ);
        for (CimXmlMessageBuilder requestBuilder: fBatchedRequestBuilders) {
            requestBuilder.appendSimpleRequestDom(requestDom);
        }
        return requestDom;
    }

    /**
     * Extrinsic calls nest LOCALNAMESPACEPATH inside a LOCALINSTANCEPATH under METHODCALL and put
     * the target INSTANCENAME beside it; intrinsic calls put LOCALNAMESPACEPATH directly under
     * IMETHODCALL and pass the target as IPARAMVALUE elements.
     */
    private Element appendMethodcallDom(Element requestDom) {

        Element methodcallDom;
        Element localnamespacepathParentDom;

        if (fMethod == MethodCall.EXTRINSIC) {
            methodcallDom = Xml.append(requestDom, XML_METHODCALL);
            methodcallDom.setAttribute(XML_NAME, fExtrinsicMethodName);
            localnamespacepathParentDom = Xml.append(methodcallDom, XML_LOCALINSTANCEPATH);
        } else {
            methodcallDom = Xml.append(requestDom, XML_IMETHODCALL);
            methodcallDom.setAttribute(XML_NAME, fMethod.toString());
            localnamespacepathParentDom = methodcallDom;
        }
        Element localnamespaceDom = Xml.append(localnamespacepathParentDom, XML_LOCALNAMESPACEPATH);
        for (String namespaceToken: getNamespaceTokens()) {
            Element namespaceDom = Xml.append(localnamespaceDom, XML_NAMESPACE);
            namespaceDom.setAttribute(XML_NAME, namespaceToken);
        }

        // Only four kinds add a target here; ASSOCIATOR_NAMES, REFERENCES, REFERENCE_NAMES and
        // GET_CLASS get only the namespace path and any parameters.
        switch (fMethod) {
            case GET_INSTANCE:
                addInstanceNameIMethodCallParameter(methodcallDom, PARAMETER_INSTANCE_NAME, fClassname, fMethodCallKeybindings);
                break;
            case ENUMERATE_INSTANCES:
                addClassNameIMethodCallParameter(methodcallDom, PARAMETER_CLASS_NAME, fClassname);
                break;
            case ASSOCIATORS:
                addInstanceNameIMethodCallParameter(methodcallDom, PARAMETER_OBJECT_NAME, fClassname, fMethodCallKeybindings);
                addClassNameIMethodCallParameter(methodcallDom, PARAMETER_ASSOC_CLASS, fAssociatorClassname);
                break;
            case EXTRINSIC:
                // The INSTANCENAME goes inside LOCALINSTANCEPATH next to LOCALNAMESPACEPATH, not
                // under METHODCALL.
                Element instancenameDom = Xml.append(localnamespacepathParentDom, XML_INSTANCENAME);
                instancenameDom.setAttribute(XML_CLASSNAME, fClassname);
                if (fMethodCallKeybindings != null) {
                    for (Map.Entry<String, String> keybinding : fMethodCallKeybindings.entrySet()) {
                        addInstanceNameKeybinding(instancenameDom, keybinding.getKey(), keybinding.getValue());
                    }
                }
                break;
        }

        // Extrinsic arguments go out as PARAMVALUE; on intrinsic calls ResultClass must be a
        // CLASSNAME element and the rest go out as IPARAMVALUE.
        if (fMethodCallParameters != null) {

            if (fMethod == MethodCall.EXTRINSIC) {
                for (Map.Entry<String, String> parameter : fMethodCallParameters.entrySet()) {
                    addMethodCallParameter(methodcallDom, parameter.getKey(), parameter.getValue());
                }
            } else {
                for (Map.Entry<String, String> parameter : fMethodCallParameters.entrySet()) {
                    // Any parameter whose name equals PARAMETER_RESULT_CLASS is written as a
                    // CLASSNAME element instead of a plain VALUE.
                    if (parameter.getKey().equals(PARAMETER_RESULT_CLASS)) {
                        addClassNameIMethodCallParameter(methodcallDom, parameter.getKey(), parameter.getValue());
                    } else {
                        addIMethodCallParameter(methodcallDom, parameter.getKey(), parameter.getValue());
                    }
                }
            }
        }
        return methodcallDom;
    }

    private void addInstanceNameIMethodCallParameter(
        Element methodcallDom,
        String paramName,
        String classname,
        Map<String, String> keybindings) {
        // A null value adds no VALUE child, leaving the IPARAMVALUE empty to hold the
        // INSTANCENAME.
        Element paramDom = addIMethodCallParameter(methodcallDom, paramName);
        Element instanceNameDom = Xml.append(paramDom, XML_INSTANCENAME);
        instanceNameDom.setAttribute(XML_CLASSNAME, classname);
        if (keybindings != null) {
            for (Map.Entry<String, String> keybinding : keybindings.entrySet()) {
                addInstanceNameKeybinding(instanceNameDom, keybinding.getKey(), keybinding.getValue());
            }
        }
    }

    private void addClassNameIMethodCallParameter(
        Element methodcallDom,
        String paramName,
        String classname) {
        // Writes an IPARAMVALUE holding a CLASSNAME element with the class in its NAME attribute.
        Element paramDom = addIMethodCallParameter(methodcallDom, paramName);
        Element instanceNameDom = Xml.append(paramDom, XML_CLASSNAME);
        instanceNameDom.setAttribute(XML_NAME, classname);
    }

    private void addInstanceNameKeybinding(
        Element instanceNameDom,
        String key,
        String value) {
        Element keyDom = Xml.append(instanceNameDom, XML_KEYBINDING);
        keyDom.setAttribute(XML_NAME, key);
        Xml.appendText(keyDom, XML_KEYVALUE, value);
    }

    private Element addIMethodCallParameter(
        Element methodcallDom,
        String name) {
        return addIMethodCallParameter(methodcallDom, name, null);
    }

    private Element addIMethodCallParameter(
        Element methodcallDom,
        String name,
        String value) {
        Element parameterDom = Xml.append(methodcallDom, XML_IPARAMVALUE);
        parameterDom.setAttribute(XML_NAME, name);
        // Skipping VALUE for null is what lets the instance and class name helpers nest their own
        // element instead.
        if (value != null) {
            Xml.appendText(parameterDom, XML_VALUE, value);
        }
        return parameterDom;
    }

    private Element addMethodCallParameter(
        Element methodcallDom,
        String name,
        String value) {
        // Same shape as the IPARAMVALUE helper but writes PARAMVALUE, used for extrinsic
        // arguments.
        Element parameterDom = Xml.append(methodcallDom, XML_PARAMVALUE);
        parameterDom.setAttribute(XML_NAME, name);
        if (value != null) {
            Xml.appendText(parameterDom, XML_VALUE, value);
        }
        return parameterDom;
    }
}
