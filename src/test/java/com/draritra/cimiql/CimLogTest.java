/*
 * Tests CimLog's logger registry. A plain logger registered at WARNING hears only warnings and
 * errors and nothing once withdrawn. A transaction logger registered at DEBUG receives exactly two
 * transactions, one holding the request and one the response, while a statement runs against a
 * loopback that answers with a fixed enumerate reply. Both tests rely on no other logger being
 * registered, since CimLog is used through static methods.
 */
package com.draritra.cimiql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draritra.cimiql.log.CimLog;
import com.draritra.cimiql.log.ICimLogger;
import com.draritra.cimiql.log.ICimTransactionLogger;
import com.draritra.cimiql.log.transaction.Transaction;
import com.draritra.cimiql.protocols.cimxml.CimXmlResponseMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CimLogTest {

    @Test
    public void aLoggerHearsItsLevelAndBelowUntilWithdrawn() {
        final List<String> heard = new ArrayList<>();
        final ICimLogger logger = (level, message, t) -> heard.add(level + " " + message);
        // Registered at WARNING, so the debug and info calls below are dropped and loggingDebug
        // reports false.
        CimLog.registerLogger(ICimLogger.Level.WARNING, logger);
        try {
            assertFalse(CimLog.loggingDebug());
            CimLog.debug("d");
            CimLog.info("i");
            CimLog.warning("w");
            CimLog.error("e");
            assertEquals(Arrays.asList("WARNING w", "ERROR e"), heard);
        } finally {
            CimLog.withdrawLogger(logger);
        }
        // With the only logger gone, no level is logged and the later error call adds nothing to
        // the two lines heard.
        assertFalse(CimLog.loggingError());
        CimLog.error("after");
        assertEquals(2, heard.size());
    }

    @Test
    public void aTransactionLoggerHearsRequestAndResponse() throws Exception {
        // Synchronized, since the engine may deliver transactions from its own threads while the
        // test thread reads them.
        final List<Transaction> transactions = Collections.synchronizedList(new ArrayList<Transaction>());
        final ICimTransactionLogger logger = new ICimTransactionLogger() {

            @Override
            public void log(final Level level, final String message, final Throwable t) {
            }

            @Override
            public void logTransaction(final Transaction transaction) {
                transactions.add(transaction);
            }
        };
        CimLog.registerLogger(ICimLogger.Level.DEBUG, logger);
        // The loopback answers every request with status 200 and the fixed reply, so no server is
        // contacted.
        CimEngineSettings.get().setLoopback((params, request) -> new CimXmlResponseMessage(200, LoopbackTest.ENUMERATE_REPLY, null, null));
        try {
            // The timed get makes a hung session fail the test after ten seconds instead of
            // blocking it.
            assertEquals(2, CimIQL.execute(LoopbackTest.parameters(), new String[] {"CIM_ComputerSystem.*"}, null)
                .get(10, TimeUnit.SECONDS).get(0).getObjects().length);
        } finally {
            // Engine settings are a process-wide singleton, so the loopback is cleared for the
            // tests that follow.
            CimEngineSettings.get().setLoopback(null);
            CimLog.withdrawLogger(logger);
        }
        assertEquals(2, transactions.size());
        Transaction request = null;
        Transaction response = null;
        // A transaction with a request message counts as the request; the other one is taken as
        // the response.
        for (Transaction transaction : transactions) {
            if (transaction.getRequestMessage() != null) {
                request = transaction;
            } else {
                response = transaction;
            }
        }
        assertTrue(((String) request.getRequestMessage().getData()).contains("CIM_ComputerSystem"));
        assertEquals(LoopbackTest.ENUMERATE_REPLY, response.getResponseMessage().getData());
    }
}
