/*
 * Tests how CimXmlResponseMessageParser turns a raw response message into a CimXmlResponse. A
 * status other than 200 becomes an HTTP error code, a CIM ERROR element becomes a CIM error code
 * with the number in its message, and an extrinsic method reply yields its returned objects. Each
 * case builds the message directly and parses it for a request on root/cimv2.
 */
package com.draritra.cimiql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draritra.cimiql.protocols.cimxml.CimXmlRequest;
import com.draritra.cimiql.protocols.cimxml.CimXmlResponse;
import com.draritra.cimiql.protocols.cimxml.CimXmlResponseMessage;
import com.draritra.cimiql.protocols.cimxml.CimXmlResponseMessageParser;

import java.util.HashMap;

import org.junit.Test;

public class CimXmlResponseMessageParserTest {

    /**
     * Parses one message with the given status and body, an empty header map and LoopbackTest's
     * parameters.
     */
    private static CimXmlResponse parse(final int status, final String body) throws CimException {
        return new CimXmlResponseMessageParser().parse(LoopbackTest.parameters(), new CimXmlRequest().setNamespace("root/cimv2"),
            new CimXmlResponseMessage(status, body, new HashMap<String, String>(), null));
    }

    /**
     * An EnumerateInstances reply whose only content is an ERROR with the given code and the
     * description "failed".
     */
    private static String cimError(final int code) {
        return "<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\"><MESSAGE ID=\"7\" PROTOCOLVERSION=\"1.0\"><SIMPLERSP>"
            + "<IMETHODRESPONSE NAME=\"EnumerateInstances\"><ERROR CODE=\"" + code + "\" DESCRIPTION=\"failed\"/>"
            + "</IMETHODRESPONSE></SIMPLERSP></MESSAGE></CIM>";
    }

    @Test
    public void httpStatusGivesItsErrorCode() throws Exception {
        // Parallel arrays: status i must give error code i, and 500 falls to the generic
        // HTTP_ERROR; the body is empty, so the status alone decides.
        final int[] statuses = {404, 501, 503, 500};
        final ErrorCode[] codes = {ErrorCode.HTTP_NOT_FOUND, ErrorCode.HTTP_NOT_IMPLEMENTED, ErrorCode.HTTP_SERVICE_UNAVAILABLE, ErrorCode.HTTP_ERROR};
        for (int i = 0; i < statuses.length; i++) {
            final CimXmlResponse response = parse(statuses[i], "");
            assertTrue(response.hasError());
            assertEquals(codes[i], response.getErrorCode());
            // The message ends with the status in parentheses, such as "(404)".
            assertTrue(response.getError(), response.getError().endsWith("(" + statuses[i] + ")"));
        }
    }

    @Test
    public void extrinsicReplyGivesItsObjects() throws Exception {
        // One output parameter holding an object with its path; the asserted count of 1 shows that
        // the return value of 4096 adds no object.
        final CimXmlResponse response = parse(200, "<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\"><MESSAGE ID=\"7\" PROTOCOLVERSION=\"1.0\">"
            + "<SIMPLERSP><METHODRESPONSE NAME=\"RequestStateChange\"><PARAMVALUE NAME=\"Job\"><VALUE.OBJECTWITHPATH>"
            + "<INSTANCENAME CLASSNAME=\"CIM_ConcreteJob\"/><INSTANCE CLASSNAME=\"CIM_ConcreteJob\"/></VALUE.OBJECTWITHPATH></PARAMVALUE>"
            + "<RETURNVALUE PARAMTYPE=\"uint32\"><VALUE>4096</VALUE></RETURNVALUE></METHODRESPONSE></SIMPLERSP></MESSAGE></CIM>");
        assertEquals(1, response.getObjects().length);
    }

    @Test
    public void cimErrorGivesItsErrorCode() throws Exception {
        // Code 3 maps to INVALID_NAMESPACE, and the error reads as the description plus the code,
        // "failed (3)".
        final CimXmlResponse invalidNamespace = parse(200, cimError(3));
        assertEquals(ErrorCode.INVALID_NAMESPACE, invalidNamespace.getErrorCode());
        assertEquals("failed (3)", invalidNamespace.getError());
        // Code 5 has no specific mapping and falls to the generic CIM_ERROR.
        assertEquals(ErrorCode.CIM_ERROR, parse(200, cimError(5)).getErrorCode());
    }
}
