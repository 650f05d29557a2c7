/*
 * Drives CimIQL.execute end to end with a loopback function in the shared CimEngineSettings
 * singleton that answers with a canned CIM-XML reply. resetSettings clears that function after
 * each test so it cannot answer requests from other tests. ENUMERATE_REPLY holds two
 * CIM_ComputerSystem instances built by instance. parameters supplies the connection that
 * TransactionLogTest also reuses.
 */
package com.draritra.cimiql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.connection.CimCredentialCollection;
import com.draritra.cimiql.protocols.cimxml.CimXmlRequestMessage;
import com.draritra.cimiql.protocols.cimxml.CimXmlResponseMessage;
import com.draritra.cimiql.request.message.IRequestMessage;
import com.draritra.cimiql.result.CimResult;
import com.draritra.cimiql.schema.CimObject;
import com.draritra.cimiql.wbem.WbemConnectionParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

/**
 * Runs queries through CimIQL.execute with a loopback set in CimEngineSettings, which answers
 * every request instead of HTTP.
 */
public class LoopbackTest {

    /**
     * Each instance carries exactly two properties, Name and EnabledState, and Name is its only
     * key binding. The tests below use that count to see property selection cut each object down
     * to one property.
     */
    static final String ENUMERATE_REPLY = "<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\"><MESSAGE ID=\"1\" PROTOCOLVERSION=\"1.0\">"
        + "<SIMPLERSP><IMETHODRESPONSE NAME=\"EnumerateInstances\"><IRETURNVALUE>"
        + instance("host1", "2") + instance("host2", "3")
        + "</IRETURNVALUE></IMETHODRESPONSE></SIMPLERSP></MESSAGE></CIM>";

    /**
     * Builds one VALUE.NAMEDINSTANCE: the INSTANCENAME with Name as its key binding, then the
     * INSTANCE with both properties. name and enabledState are concatenated into the XML
     * unescaped, so they must contain no markup characters.
     */
    private static String instance(final String name, final String enabledState) {
        return "<VALUE.NAMEDINSTANCE><INSTANCENAME CLASSNAME=\"CIM_ComputerSystem\">"
            + "<KEYBINDING NAME=\"Name\"><KEYVALUE VALUETYPE=\"string\">" + name + "</KEYVALUE></KEYBINDING></INSTANCENAME>"
            + "<INSTANCE CLASSNAME=\"CIM_ComputerSystem\">"
            + "<PROPERTY NAME=\"Name\" TYPE=\"string\"><VALUE>" + name + "</VALUE></PROPERTY>"
            + "<PROPERTY NAME=\"EnabledState\" TYPE=\"uint16\"><VALUE>" + enabledState + "</VALUE></PROPERTY>"
            + "</INSTANCE></VALUE.NAMEDINSTANCE>";
    }

    static CimConnectionParameters parameters() {
        return new WbemConnectionParameters.Builder()
            .setHostname("localhost").setPort(5988).setNamespace("root/cimv2")
            .setCredentials(new CimCredentialCollection("admin", "secret"))
            .build();
    }

    @After
    public void resetSettings() {
        // CimEngineSettings.get() returns a settings object shared by every test, so a loopback
        // left set would keep answering requests from later tests.
        CimEngineSettings.get().setLoopback(null);
    }

    @Test
    public void enumerateSelectsPropertiesTwiceInARow() throws Exception {
        // The reply is fixed, so every request gets the same two instances whatever it asks.
        CimEngineSettings.get().setLoopback((params, request) -> new CimXmlResponseMessage(200, ENUMERATE_REPLY, null, null));
        // Running the same statement twice and asserting the same outcome both times checks that
        // nothing kept from the first run changes the selection in the second.
        for (int i = 0; i < 2; i++) {
            final List<CimResult> results = CimIQL.execute(parameters(), new String[] {"CIM_ComputerSystem.Name"}, null)
                .get(10, TimeUnit.SECONDS);
            assertEquals(1, results.size());
            final CimObject[] objects = results.get(0).getObjects();
            assertEquals(2, objects.length);
            for (CimObject object : objects) {
                assertEquals(1, object.getProperties().length);
                assertEquals("Name", object.getProperties()[0].getName());
            }
            // The path is built from the namespace in parameters, then the class and the Name key
            // binding from the first instance's INSTANCENAME.
            assertEquals("root/cimv2/CIM_ComputerSystem{Name='host1'}", objects[0].getPath());
        }
    }

    @Test
    public void requestsNameTheirMethodAndSendIntrinsicParametersAsIParamValue() throws Exception {
        // A synchronized list, so the loopback can add to it from whatever thread the engine calls
        // it on.
        final List<IRequestMessage> sent = Collections.synchronizedList(new ArrayList<IRequestMessage>());
        CimEngineSettings.get().setLoopback((params, request) -> {
            sent.add(request);
            return new CimXmlResponseMessage(200, ENUMERATE_REPLY, null, null);
        });
        CimIQL.execute(parameters(), new String[] {"CIM_ComputerSystem{{DeepInheritance:'TRUE'}}.*",
            "CIM_ComputerSystem{{Name='host1'}}.RequestStateChange(RequestedState:'3')"}, null).get(10, TimeUnit.SECONDS);
        // Three requests are expected: one enumeration per statement, plus one RequestStateChange
        // call for host1, the only object of the two in the reply that the second statement's Name
        // filter keeps.
        assertEquals(3, sent.size());
        boolean deepInheritance = false;
        for (IRequestMessage request : sent) {
            final CimXmlRequestMessage message = (CimXmlRequestMessage) request;
            // The pattern has no anchor, so it finds the name in both METHODCALL and IMETHODCALL
            // elements; the name it finds must equal the CIMMethod HTTP header.
            final Matcher method = Pattern.compile("METHODCALL NAME=\"(\\w+)\"").matcher(message.getData());
            assertTrue(method.find());
            assertEquals(method.group(1), message.getHeaders().get("CIMMethod"));
            // DeepInheritance, given as a double-brace option, must appear as an IPARAMVALUE in at
            // least one of the requests.
            deepInheritance |= message.getData().contains("<IPARAMVALUE NAME=\"DeepInheritance\"><VALUE>TRUE</VALUE>");
        }
        assertTrue(deepInheritance);
    }

    @Test
    public void classStepIsRejectedByCimXml() throws Exception {
        CimEngineSettings.get().setLoopback((params, request) -> new CimXmlResponseMessage(200, ENUMERATE_REPLY, null, null));
        try {
            CimIQL.execute(parameters(), new String[] {"CIM_ComputerSystem._class()"}, null).get(10, TimeUnit.SECONDS);
            fail("_class() ran");
        } catch (final ExecutionException e) {
            // The failure arrives through the future as an ExecutionException, and its cause
            // carries the message naming the unsupported step.
            assertEquals("_class() not supported by CIM-XML", e.getCause().getMessage());
        }
    }
}
