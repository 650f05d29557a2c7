/*
 * A stand-in for a WBEM server (CIMOM), not the real thing: no WBEM server can be installed here,
 * so the library's tests and its example talk to this one. It answers the CIM-XML requests the
 * library sends (EnumerateInstances, GetInstance, Associators and the extrinsic
 * RequestStateChange) from a repository it reads at start and keeps in memory.
 *
 * java stubs/CimomStub.java [--port N] [--repository FILE] [--user NAME:PASSWORD] [--delay MS]
 *                           [--redirect URL]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class CimomStub {

    /** A property of an instance: its CIM type and its value, or values for an array. */
    private static final class Property {
        final String type;
        final boolean key;
        final boolean array;
        final List<String> values = new ArrayList<>();

        Property(final String type, final boolean key, final boolean array) {
            this.type = type;
            this.key = key;
            this.array = array;
        }
    }

    private static final class Instance {
        final String className;
        final Map<String, Property> properties = new LinkedHashMap<>();

        Instance(final String className) {
            this.className = className;
        }
    }

    private static final class Association {
        final String className;
        final Instance left;
        final Instance right;

        Association(final String className, final Instance left, final Instance right) {
            this.className = className;
            this.left = left;
            this.right = right;
        }
    }

    private static final class Namespace {
        final List<Instance> instances = new ArrayList<>();
        final List<Association> associations = new ArrayList<>();
    }

    /** A CIM error, answered as ERROR CODE DESCRIPTION. */
    private static final class CimError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        CimError(final int code, final String description) {
            super(description);
            this.code = code;
        }
    }

    private final Map<String, Namespace> fNamespaces = new HashMap<>();
    private final String fAuthorization;
    private final long fDelay;
    private final String fRedirect;

    private CimomStub(final File repository, final String user, final long delay, final String redirect) throws Exception {
        fAuthorization = (user == null) ? null
            : "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8));
        fDelay = delay;
        fRedirect = redirect;
        final Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(repository).getDocumentElement();
        for (Element namespaceXml : children(root, "namespace")) {
            final Namespace namespace = new Namespace();
            final Map<String, Instance> byId = new HashMap<>();
            for (Element instanceXml : children(namespaceXml, "instance")) {
                final Instance instance = new Instance(instanceXml.getAttribute("class"));
                for (Element propertyXml : children(instanceXml, null)) {
                    final boolean array = "true".equals(propertyXml.getAttribute("array"));
                    final Property property = new Property(propertyXml.getAttribute("type"), "key".equals(propertyXml.getTagName()), array);
                    if (array) {
                        for (Element valueXml : children(propertyXml, "value")) {
                            property.values.add(valueXml.getTextContent());
                        }
                    } else {
                        property.values.add(propertyXml.getTextContent());
                    }
                    instance.properties.put(propertyXml.getAttribute("name"), property);
                }
                byId.put(instanceXml.getAttribute("id"), instance);
                namespace.instances.add(instance);
            }
            for (Element associationXml : children(namespaceXml, "association")) {
                namespace.associations.add(new Association(associationXml.getAttribute("class"),
                    byId.get(associationXml.getAttribute("left")), byId.get(associationXml.getAttribute("right"))));
            }
            fNamespaces.put(namespaceXml.getAttribute("name"), namespace);
        }
    }

    public static void main(final String[] args) throws Exception {
        int port = 5988;
        String repository = "stubs/repository.xml";
        String user = null;
        long delay = 0;
        String redirect = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--repository": repository = args[i + 1]; break;
                case "--user": user = args[i + 1]; break;
                case "--delay": delay = Long.parseLong(args[i + 1]); break;
                case "--redirect": redirect = args[i + 1]; break;
                default: throw new IllegalArgumentException("Unknown option: " + args[i]);
            }
        }
        final CimomStub stub = new CimomStub(new File(repository), user, delay, redirect);
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/cimom", stub::handle);
        // A pool, so one late answer holds up no other request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("listening on " + server.getAddress().getPort());
    }

    private void handle(final HttpExchange exchange) {
        try {
            final byte[] body = exchange.getRequestBody().readAllBytes();
            if (fRedirect != null) {
                exchange.getResponseHeaders().set("Location", fRedirect);
                reply(exchange, 302, new byte[0]);
                return;
            }
            if (fAuthorization != null && !fAuthorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"cimom\"");
                reply(exchange, 401, new byte[0]);
                return;
            }
            if (fDelay > 0) {
                Thread.sleep(fDelay);
            }
            final Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(body));
            final Document response = answer(request, exchange.getRequestHeaders().getFirst("Host"));
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(response), new StreamResult(out));
            // Only Content-Type is set here; a CIM-XML server also sends the CIMOperation:
            // MethodResponse header with its responses.
            exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
            reply(exchange, 200, out.toByteArray());
        } catch (final Exception e) {
            e.printStackTrace();
            try {
                reply(exchange, 500, new byte[0]);
            } catch (final Exception ignored) {
                // the client is gone
            }
        }
    }

    private static void reply(final HttpExchange exchange, final int status, final byte[] body) throws Exception {
        exchange.sendResponseHeaders(status, (body.length == 0) ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Synchronized, since a method call changes the repository. */
    private synchronized Document answer(final Document request, final String host) throws Exception {
        final Element messageXml = child(request.getDocumentElement(), "MESSAGE");
        final Element simpleReqXml = child(messageXml, "SIMPLEREQ");
        Element callXml = child(simpleReqXml, "IMETHODCALL");
        final boolean intrinsic = callXml != null;
        if (!intrinsic) {
            callXml = child(simpleReqXml, "METHODCALL");
        }
        final String operation = callXml.getAttribute("NAME");

        final Document response = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        final Element cimXml = append(response, "CIM", "CIMVERSION", "2.0", "DTDVERSION", "2.0");
        final Element responseMessageXml = append(cimXml, "MESSAGE", "ID", messageXml.getAttribute("ID"), "PROTOCOLVERSION", "1.0");
        final Element methodResponseXml = append(append(responseMessageXml, "SIMPLERSP"),
            intrinsic ? "IMETHODRESPONSE" : "METHODRESPONSE", "NAME", operation);

        final Element pathXml = intrinsic ? callXml : child(callXml, "LOCALINSTANCEPATH");
        final List<String> segments = new ArrayList<>();
        for (Element namespaceXml : children(child(pathXml, "LOCALNAMESPACEPATH"), "NAMESPACE")) {
            segments.add(namespaceXml.getAttribute("NAME"));
        }
        final String namespaceName = String.join("/", segments);
        String className = "";
        try {
            final Namespace namespace = fNamespaces.get(namespaceName);
            if (namespace == null) {
                throw new CimError(3, "CIM_ERR_INVALID_NAMESPACE");
            }
            if (!intrinsic) {
                final Element instanceNameXml = child(pathXml, "INSTANCENAME");
                className = instanceNameXml.getAttribute("CLASSNAME");
                final Instance instance = find(namespace, instanceNameXml);
                // RequestStateChange is the only extrinsic method handled: it copies the
                // RequestedState text into EnabledState unchecked and always returns 0.
                if (!"RequestStateChange".equals(operation)) {
                    throw new CimError(17, "CIM_ERR_METHOD_NOT_FOUND");
                }
                for (Element paramXml : children(callXml, "PARAMVALUE")) {
                    if ("RequestedState".equals(paramXml.getAttribute("NAME"))) {
                        final Property state = instance.properties.get("EnabledState");
                        state.values.set(0, child(paramXml, "VALUE").getTextContent());
                    }
                }
                append(append(methodResponseXml, "RETURNVALUE", "PARAMTYPE", "uint32"), "VALUE").setTextContent("0");
            } else if ("EnumerateInstances".equals(operation)) {
                // Only ClassName is read; PropertyList, DeepInheritance and the other IPARAMVALUEs
                // that a WBEM server honors are ignored, so every property is always sent.
                className = child(param(callXml, "ClassName"), "CLASSNAME").getAttribute("NAME");
                final Element returnXml = append(methodResponseXml, "IRETURNVALUE");
                for (Instance instance : instancesOf(namespace, className)) {
                    final Element namedXml = append(returnXml, "VALUE.NAMEDINSTANCE");
                    appendInstanceName(namedXml, instance);
                    appendInstance(namedXml, instance);
                }
            } else if ("GetInstance".equals(operation)) {
                final Element instanceNameXml = child(param(callXml, "InstanceName"), "INSTANCENAME");
                className = instanceNameXml.getAttribute("CLASSNAME");
                appendInstance(append(methodResponseXml, "IRETURNVALUE"), find(namespace, instanceNameXml));
            } else if ("Associators".equals(operation)) {
                final Element instanceNameXml = child(param(callXml, "ObjectName"), "INSTANCENAME");
                className = instanceNameXml.getAttribute("CLASSNAME");
                final Instance instance = find(namespace, instanceNameXml);
                // AssocClass is required here, since a missing one gives
                // CIM_ERR_INVALID_PARAMETER, and it is the only filter; in CIM-XML it is optional,
                // as are ResultClass, Role and ResultRole, which this stub ignores.
                final String assocClass = child(param(callXml, "AssocClass"), "CLASSNAME").getAttribute("NAME");
                final List<Instance> associated = new ArrayList<>();
                boolean known = false;
                for (Association association : namespace.associations) {
                    if (association.className.equals(assocClass)) {
                        known = true;
                        if (association.left == instance) {
                            associated.add(association.right);
                        } else if (association.right == instance) {
                            associated.add(association.left);
                        }
                    }
                }
                if (!known) {
                    throw new CimError(5, "CIM_ERR_INVALID_CLASS");
                }
                final Element returnXml = append(methodResponseXml, "IRETURNVALUE");
                for (Instance other : associated) {
                    final Element objectXml = append(returnXml, "VALUE.OBJECTWITHPATH");
                    final Element instancePathXml = append(objectXml, "INSTANCEPATH");
                    final Element namespacePathXml = append(instancePathXml, "NAMESPACEPATH");
                    append(namespacePathXml, "HOST").setTextContent(host);
                    final Element localXml = append(namespacePathXml, "LOCALNAMESPACEPATH");
                    for (String segment : segments) {
                        append(localXml, "NAMESPACE", "NAME", segment);
                    }
                    appendInstanceName(instancePathXml, other);
                    appendInstance(objectXml, other);
                }
            } else {
                throw new CimError(7, "CIM_ERR_NOT_SUPPORTED");
            }
        } catch (final CimError e) {
            append(methodResponseXml, "ERROR", "CODE", Integer.toString(e.code), "DESCRIPTION", e.getMessage());
        }
        System.out.println(operation + " " + className);
        return response;
    }

    /**
     * Matches the class name exactly and throws CIM_ERR_INVALID_CLASS when no instance has it. A
     * WBEM server's EnumerateInstances also returns instances of subclasses and gives an empty
     * result for a class that exists but has no instances.
     */
    private static List<Instance> instancesOf(final Namespace namespace, final String className) throws CimError {
        final List<Instance> instances = new ArrayList<>();
        for (Instance instance : namespace.instances) {
            if (instance.className.equals(className)) {
                instances.add(instance);
            }
        }
        if (instances.isEmpty()) {
            throw new CimError(5, "CIM_ERR_INVALID_CLASS");
        }
        return instances;
    }

    /** The instance of the INSTANCENAME's class whose key values equal every KEYBINDING. */
    private static Instance find(final Namespace namespace, final Element instanceNameXml) throws CimError {
        instances: for (Instance instance : instancesOf(namespace, instanceNameXml.getAttribute("CLASSNAME"))) {
            for (Element keyXml : children(instanceNameXml, "KEYBINDING")) {
                final Property property = instance.properties.get(keyXml.getAttribute("NAME"));
                if (property == null || !property.values.get(0).equals(child(keyXml, "KEYVALUE").getTextContent())) {
                    continue instances;
                }
            }
            return instance;
        }
        throw new CimError(6, "CIM_ERR_NOT_FOUND");
    }

    private static void appendInstanceName(final Element parent, final Instance instance) {
        final Element nameXml = append(parent, "INSTANCENAME", "CLASSNAME", instance.className);
        for (Map.Entry<String, Property> entry : instance.properties.entrySet()) {
            if (entry.getValue().key) {
                // Every key is sent with VALUETYPE string whatever its CIM type, whereas a WBEM
                // server marks numeric and boolean keys as such.
                append(append(nameXml, "KEYBINDING", "NAME", entry.getKey()), "KEYVALUE", "VALUETYPE", "string")
                    .setTextContent(entry.getValue().values.get(0));
            }
        }
    }

    private static void appendInstance(final Element parent, final Instance instance) {
        final Element instanceXml = append(parent, "INSTANCE", "CLASSNAME", instance.className);
        for (Map.Entry<String, Property> entry : instance.properties.entrySet()) {
            final Property property = entry.getValue();
            if (property.array) {
                final Element arrayXml = append(append(instanceXml, "PROPERTY.ARRAY", "NAME", entry.getKey(), "TYPE", property.type), "VALUE.ARRAY");
                for (String value : property.values) {
                    append(arrayXml, "VALUE").setTextContent(value);
                }
            } else {
                append(append(instanceXml, "PROPERTY", "NAME", entry.getKey(), "TYPE", property.type), "VALUE")
                    .setTextContent(property.values.get(0));
            }
        }
    }

    private static Element param(final Element callXml, final String name) throws CimError {
        for (Element paramXml : children(callXml, "IPARAMVALUE")) {
            if (name.equals(paramXml.getAttribute("NAME"))) {
                return paramXml;
            }
        }
        throw new CimError(4, "CIM_ERR_INVALID_PARAMETER");
    }

    private static Element append(final Node parent, final String name, final String... attributes) {
        final Document doc = (parent instanceof Document) ? (Document) parent : parent.getOwnerDocument();
        final Element element = doc.createElement(name);
        for (int i = 0; i + 1 < attributes.length; i += 2) {
            element.setAttribute(attributes[i], attributes[i + 1]);
        }
        parent.appendChild(element);
        return element;
    }

    /** The child elements with the tag name, or all of them when it is null. */
    private static List<Element> children(final Element parent, final String name) {
        final List<Element> elements = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (name == null || name.equals(((Element) node).getTagName()))) {
                elements.add((Element) node);
            }
        }
        return elements;
    }

    private static Element child(final Element parent, final String name) {
        final List<Element> elements = children(parent, name);
        return elements.isEmpty() ? null : elements.get(0);
    }
}
