/*
 * Writes request and response pairs to a transaction log file and reads them back.
 * TransactionStreamWriter appends each Transaction, and TransactionStreamReader.find returns the
 * stored transaction whose request matches. JsonTransactionTransformer renders a single
 * transaction as JSON. Requests are built from a message Id and a class name, so a test can change
 * one while keeping the other.
 */
package com.draritra.cimiql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.log.transaction.JsonTransactionTransformer;
import com.draritra.cimiql.log.transaction.Transaction;
import com.draritra.cimiql.log.transaction.TransactionStreamReader;
import com.draritra.cimiql.log.transaction.TransactionStreamWriter;
import com.draritra.cimiql.protocols.cimxml.CimXmlRequestMessage;
import com.draritra.cimiql.protocols.cimxml.CimXmlResponseMessage;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;

public class TransactionLogTest {

    private static final CimConnectionParameters PARAMS = LoopbackTest.parameters();

    /**
     * The Id goes both into the message and into the MESSAGE element's ID attribute of the XML
     * body, so changing it changes the data as well.
     */
    private static CimXmlRequestMessage request(final int id, final String className) {
        return new CimXmlRequestMessage(id, new HashMap<String, String>(),
            "<CIM><MESSAGE ID=\"" + id + "\"><CLASSNAME NAME=\"" + className + "\"/></MESSAGE></CIM>");
    }

    private static Transaction transaction(final int id, final String className) {
        return new Transaction(PARAMS, request(id, className), new CimXmlResponseMessage(200, "reply " + className, null, null));
    }

    @Test
    public void findGoesOnFromTheLastSearch() throws Exception {
        final File file = File.createTempFile("transactions", ".log");
        file.deleteOnExit();
        final TransactionStreamWriter writer = new TransactionStreamWriter(file);
        writer.write(transaction(1, "CIM_A"));
        writer.write(transaction(2, "CIM_B"));
        writer.write(transaction(3, "CIM_C"));
        // The writer is closed before the reader opens the file, so all three transactions are
        // written out.
        writer.close();

        final TransactionStreamReader reader = new TransactionStreamReader(file);
        // the message Id is no part of the match
        assertEquals("reply CIM_B", reader.find(PARAMS, request(20, "CIM_B")).getResponseMessage().getData());
        // After CIM_B is found, the search for CIM_C goes on from there and finds it; CIM_D was
        // never written, so its search gives null.
        assertEquals("reply CIM_C", reader.find(PARAMS, request(30, "CIM_C")).getResponseMessage().getData());
        assertNull(reader.find(PARAMS, request(40, "CIM_D")));
        reader.close();
    }

    @Test
    public void jsonHoldsTheRequestAndTheResponseError() {
        final Transaction transaction = new Transaction(PARAMS, request(1, "CIM_A"),
            new CimXmlResponseMessage(0, null, null, new CimException("Connection refused")));
        final String json = new JsonTransactionTransformer().transform(transaction);
        assertTrue(json, json.contains("\"port\":5988") && json.contains("CIM_A") && json.contains("Connection refused"));
    }
}
