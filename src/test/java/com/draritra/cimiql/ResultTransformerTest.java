/*
 * Feeds two fixed results to JsonResultTransformer, XmlResultTransformer and CimResultList and
 * checks what they produce. OK holds two processors, each with a key, a scalar, an array and an
 * association. FAILED holds only an error code and a message. The JSON test parses the output with
 * Gson, the XML test walks the DOM, and the last test checks how a result list sums up success and
 * error codes.
 */
package com.draritra.cimiql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draritra.cimiql.result.CimObjectAssociation;
import com.draritra.cimiql.result.CimResult;
import com.draritra.cimiql.result.CimResultList;
import com.draritra.cimiql.result.transformers.JsonResultTransformer;
import com.draritra.cimiql.result.transformers.XmlResultTransformer;
import com.draritra.cimiql.schema.CimObject;
import com.draritra.cimiql.schema.CimObjectProperty;
import com.draritra.cimiql.schema.CimObjectProperty.ScalarValue.Type;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ResultTransformerTest {

    private static final String ORIGIN = "root/cimv2/CIM_ComputerSystem{Name='host1'}";

    /**
     * Each processor has DeviceID as its only key, built with the untyped constructor.
     * LoadPercentage is a UINT16 scalar, Family a UINT16 array with two values, and one
     * association leads back to ORIGIN.
     */
    private static CimObject processor(final String deviceId) {
        return new CimObject("root/cimv2", "CIM_Processor",
            new CimObjectProperty[] {new CimObjectProperty("DeviceID", deviceId)},
            new CimObjectProperty[] {
                new CimObjectProperty("LoadPercentage", "15", Type.UINT16),
                new CimObjectProperty("Family", new String[] {"1", "2"}, Type.UINT16)},
            new CimObjectAssociation[] {new CimObjectAssociation(ORIGIN)});
    }

    /**
     * Name, statement and objects are set and the remaining three arguments are null; FAILED fills
     * the last two with an error code and a message.
     */
    private static final CimResult OK = new CimResult("devices", "CIM_ComputerSystem.CIM_SystemDevice.*",
        new CimObject[] {processor("CPU0"), processor("CPU1")}, null, null, null);

    private static final CimResult FAILED = new CimResult(null, "CIM_Nothing.*", null, null, ErrorCode.CIM_ERROR, "CIM_ERR_INVALID_CLASS (5)");

    private static final List<CimResult> RESULTS = Arrays.asList(OK, FAILED);

    @Test
    public void jsonHoldsObjectsAndErrors() {
        final String compact = new JsonResultTransformer().transform(RESULTS);
        final String pretty = new JsonResultTransformer(JsonResultTransformer.Flag.PRETTY).transform(RESULTS);
        // Compact output has no newline and pretty output does, yet both parse to the same tree,
        // so PRETTY changes only layout.
        assertFalse(compact.contains("\n"));
        assertTrue(pretty.contains("\n"));
        assertEquals(JsonParser.parseString(compact), JsonParser.parseString(pretty));

        final JsonArray results = JsonParser.parseString(compact).getAsJsonArray();
        final JsonObject ok = results.get(0).getAsJsonObject();
        assertEquals("devices", ok.get("name").getAsString());
        final JsonObject cpu0 = ok.getAsJsonArray("objects").get(0).getAsJsonObject();
        // The path joins namespace, class and key: root/cimv2, CIM_Processor and
        // {DeviceID='CPU0'}.
        assertEquals("root/cimv2/CIM_Processor{DeviceID='CPU0'}", cpu0.get("_path").getAsString());
        assertEquals("CIM_Processor", cpu0.get("_classname").getAsString());
        // Values are written as quoted text, a scalar as '15' and an array as ['1','2'], not as
        // JSON numbers or arrays.
        assertEquals("'15'", cpu0.get("LoadPercentage").getAsString());
        assertEquals("['1','2']", cpu0.get("Family").getAsString());
        assertEquals(ORIGIN, cpu0.getAsJsonArray("_associations").get(0).getAsJsonObject().get("originPath").getAsString());

        final JsonObject failed = results.get(1).getAsJsonObject();
        // The failed result carries errorCode as the enum constant's name and error as the message
        // text.
        assertEquals("CIM_ERROR", failed.get("errorCode").getAsString());
        assertEquals("CIM_ERR_INVALID_CLASS (5)", failed.get("error").getAsString());
    }

    @Test
    public void xmlHoldsObjectsAndErrors() {
        final Document doc = new XmlResultTransformer().transform(RESULTS);
        final Element queryset = doc.getDocumentElement();
        assertEquals("cimqueryset", queryset.getTagName());
        // There is one cimquery element per result in list order, so item(0) is OK and item(1) is
        // FAILED.
        assertEquals(2, queryset.getElementsByTagName("cimquery").getLength());

        final Element ok = (Element) queryset.getElementsByTagName("cimquery").item(0);
        assertEquals(OK.getStatement(), ok.getElementsByTagName("query").item(0).getTextContent());
        // A successful result writes no warning element.
        assertEquals(0, ok.getElementsByTagName("warning").getLength());
        final Element result = (Element) ok.getElementsByTagName("result").item(0);
        assertEquals(2, result.getElementsByTagName("instance").getLength());
        final Element cpu0 = (Element) result.getElementsByTagName("instance").item(0);
        assertEquals("root/cimv2/CIM_Processor{DeviceID='CPU0'}", cpu0.getElementsByTagName("_path").item(0).getTextContent());
        // Keys sit under _key, each as an element named after its property.
        final Element key = (Element) cpu0.getElementsByTagName("_key").item(0);
        assertEquals("CPU0", key.getElementsByTagName("DeviceID").item(0).getTextContent());
        // An array property gives one element per value, so Family appears twice for the two
        // values.
        assertEquals(2, cpu0.getElementsByTagName("Family").getLength());
        assertEquals(ORIGIN, cpu0.getElementsByTagName("originPath").item(0).getTextContent());

        final Element failed = (Element) queryset.getElementsByTagName("cimquery").item(1);
        assertEquals(FAILED.getError(), failed.getElementsByTagName("warning").item(0).getTextContent());

        // a result with only an error code writes an empty warning
        final Document codeOnly = (Document) new XmlResultTransformer()
            .transform(new CimResult(null, "x", null, null, ErrorCode.SOCKET_TIMEOUT, null));
        assertEquals("", codeOnly.getElementsByTagName("warning").item(0).getTextContent());
    }

    @Test
    public void resultListTellsSuccessAndErrorCodes() {
        // One failed result among two makes the whole list unsuccessful, while a list holding only
        // OK succeeds.
        final CimResultList all = new CimResultList(RESULTS);
        assertFalse(all.success());
        assertTrue(all.hasErrorCode(ErrorCode.CIM_ERROR));
        assertFalse(all.hasErrorCode(ErrorCode.INVALID_NAMESPACE));
        assertTrue(new CimResultList(Collections.singletonList(OK)).success());
    }
}
