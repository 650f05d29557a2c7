/*
 * Runs statements through CimIQL.execute against two CimomStubProcess servers: one answers at
 * once, the other after a 3000 ms delay. Both are started once before the class and closed after
 * it. The helpers run, runOne, byStatement and values turn a list of statements into results and
 * pull out one property's values. That lets each test state only its queries and the values it
 * expects. Coverage spans property selection, filters and indexes, lookup by keys, associations,
 * method calls, named substitution, error codes, credential order, redirects, timeouts and the
 * response cache.
 */
package com.draritra.cimiql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.connection.CimCredential;
import com.draritra.cimiql.connection.CimCredentialCollection;
import com.draritra.cimiql.connection.ICimCredential;
import com.draritra.cimiql.result.CimResult;
import com.draritra.cimiql.result.transformers.JsonResultTransformer;
import com.draritra.cimiql.schema.CimObject;
import com.draritra.cimiql.schema.CimObjectProperty;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The query jobs, run through CimIQL.execute against the stand-in WBEM server.
 */
public class QueryJobsTest {

    private static CimomStubProcess sCimom;
    /**
     * Its 3000 ms delay on every answer is far above the 300 ms socket and session timeouts that
     * the timeout tests set.
     */
    private static CimomStubProcess sSlowCimom;

    @BeforeClass
    public static void startCimoms() throws Exception {
        sCimom = new CimomStubProcess();
        sSlowCimom = new CimomStubProcess("--delay", "3000");
    }

    @AfterClass
    public static void stopCimoms() {
        sCimom.close();
        sSlowCimom.close();
    }

    /**
     * Waits at most 30 seconds for the future. names may be null; when given, they pair with the
     * statements by position, as substitutionRunsOnTheNamedStatement shows.
     */
    static List<CimResult> run(final CimConnectionParameters params, final String[] names, final String... statements) throws Exception {
        return CimIQL.execute(params, statements, names).get(30, TimeUnit.SECONDS);
    }

    /**
     * Asserts that the single statement gave exactly one result, so callers can read that result's
     * objects directly.
     */
    static CimResult runOne(final CimConnectionParameters params, final String statement) throws Exception {
        final List<CimResult> results = run(params, null, statement);
        assertEquals(1, results.size());
        return results.get(0);
    }

    /**
     * Results are found by their statement text rather than by list position, so the checks do not
     * rely on list order; if no result matches, the test fails with an AssertionError.
     */
    private static CimResult byStatement(final List<CimResult> results, final String statement) {
        for (CimResult result : results) {
            if (statement.equals(result.getStatement())) {
                return result;
            }
        }
        throw new AssertionError("No result for " + statement);
    }

    /** The value of each object's property, in object order. */
    private static String[] values(final CimResult result, final String property) {
        // Objects that lack the property add nothing, so the returned array can be shorter than
        // the object list.
        final List<String> values = new ArrayList<>();
        for (CimObject object : result.getObjects()) {
            for (CimObjectProperty objectProperty : object.getProperties()) {
                if (property.equals(objectProperty.getName())) {
                    values.add(objectProperty.getScalarValue());
                }
            }
        }
        return values.toArray(new String[0]);
    }

    @Test
    public void enumerateSelectsProperties() throws Exception {
        final CimResult result = runOne(sCimom.parameters().build(), "CIM_ComputerSystem.Name");
        assertTrue(result.success());
        assertArrayEquals(new String[] {"host1", "host2"}, values(result, "Name"));
        for (CimObject object : result.getObjects()) {
            assertEquals(1, object.getProperties().length);
            // Selecting Name leaves one property, but both keys remain: CreationClassName and
            // Name, as the path in associationsCarryTheirOrigin shows.
            assertEquals(2, object.getKeys().length);
        }
    }

    @Test
    public void optionsFilterAndIndex() throws Exception {
        // Matches "host2" even though written as HOST2, because literal comparisons ignore case.
        final String equal = "CIM_ComputerSystem{{Name='HOST2'}}.Name";
        // A regex between slashes is found anywhere in the value; the $ keeps only device IDs
        // ending in 1, which is CPU1 alone.
        final String regex = "CIM_Processor{{DeviceID=/1$/}}.DeviceID";
        // "40" is compared as a number, so the loads 80 and 45 pass; 45 belongs to host2's CPU0,
        // as getInstanceByKeys shows.
        final String greater = "CIM_Processor{{LoadPercentage>'40'}}.LoadPercentage";
        // UNEQUAL drops host1's two processors and leaves host2's single CPU0.
        final String unequal = "CIM_Processor{{SystemName!='host1'}}.DeviceID";
        // DeepInheritance is sent to the server as a request parameter, and [1] then picks one
        // object from the enumerated processors.
        final String index = "CIM_Processor{{DeepInheritance:'TRUE'}}[1].DeviceID";
        final List<CimResult> results = run(sCimom.parameters().build(), null, equal, regex, greater, unequal, index);
        assertArrayEquals(new String[] {"host2"}, values(byStatement(results, equal), "Name"));
        assertArrayEquals(new String[] {"CPU1"}, values(byStatement(results, regex), "DeviceID"));
        assertArrayEquals(new String[] {"80", "45"}, values(byStatement(results, greater), "LoadPercentage"));
        assertArrayEquals(new String[] {"CPU0"}, values(byStatement(results, unequal), "DeviceID"));
        assertArrayEquals(new String[] {"CPU1"}, values(byStatement(results, index), "DeviceID"));
    }

    @Test
    public void getInstanceByKeys() throws Exception {
        // Keys in single braces address one instance directly instead of filtering an enumeration,
        // so exactly one object comes back.
        final CimResult result = runOne(sCimom.parameters().build(), "CIM_Processor{SystemName='host2',DeviceID='CPU0'}.*");
        assertEquals(1, result.getObjects().length);
        assertEquals("root/cimv2/CIM_Processor{SystemName='host2',DeviceID='CPU0'}", result.getObjects()[0].getPath());
        assertArrayEquals(new String[] {"45"}, values(result, "LoadPercentage"));
    }

    @Test
    public void associationsCarryTheirOrigin() throws Exception {
        // Follows CIM_SystemDevice from host2 to its single processor; the associated object
        // records the path of the object it was reached from.
        final CimResult result = runOne(sCimom.parameters().build(), "CIM_ComputerSystem{{Name='host2'}}.CIM_SystemDevice.*");
        assertEquals(1, result.getObjects().length);
        final CimObject processor = result.getObjects()[0];
        assertEquals("CIM_Processor", processor.getClassName());
        assertEquals(1, processor.getAssociations().length);
        // The origin path carries both of host2's keys, CreationClassName and Name, as the
        // server's instance name gives them.
        assertEquals("root/cimv2/CIM_ComputerSystem{CreationClassName='CIM_ComputerSystem',Name='host2'}",
            processor.getAssociations()[0].getOriginObjectPath());
    }

    @Test
    public void methodCallTakesEffect() throws Exception {
        final CimConnectionParameters params = sCimom.parameters().build();
        // the second value is outside Latin-1
        for (String state : new String[] {"6", "\u2603"}) {
            // Each pass sets host1's EnabledState through the method call and then reads it back
            // by keys, so the change must reach the server and the character must survive both
            // request and response encoding.
            assertTrue(runOne(params, "CIM_ComputerSystem{{Name='host1'}}.RequestStateChange(RequestedState:'" + state + "')").success());
            assertArrayEquals(new String[] {state}, values(runOne(params, "CIM_ComputerSystem{Name='host1'}.EnabledState"), "EnabledState"));
        }
    }

    @Test
    public void substitutionRunsOnTheNamedStatement() throws Exception {
        // "sys" names the first statement and "devices" the second; $(sys) feeds the first
        // statement's host1 object into the association step of the second, which gives host1's
        // two processors.
        final List<CimResult> results = run(sCimom.parameters().build(), new String[] {"sys", "devices"},
            "CIM_ComputerSystem{{Name='host1'}}.Name", "$(sys).CIM_SystemDevice.DeviceID");
        assertEquals(2, results.size());
        assertArrayEquals(new String[] {"CPU0", "CPU1"}, values(byStatement(results, "$(sys).CIM_SystemDevice.DeviceID"), "DeviceID"));
        // The JSON output carries each statement's name in its "name" field.
        final String json = new JsonResultTransformer().transform(results);
        assertTrue(json, json.contains("\"name\":\"sys\"") && json.contains("\"name\":\"devices\""));

        // Indexes count from zero here: of host1 and host2, in enumeration order, [1] is host2,
        // and so its processor reports SystemName host2.
        final String indexed = "$(all)[1].CIM_SystemDevice.SystemName";
        assertArrayEquals(new String[] {"host2"}, values(byStatement(
            run(sCimom.parameters().build(), new String[] {"all"}, "CIM_ComputerSystem.Name", indexed), indexed), "SystemName"));
    }

    @Test
    public void errorsComeBackAsResults() throws Exception {
        // An unknown namespace comes back as a result carrying INVALID_NAMESPACE, not as a failed
        // future.
        final CimConnectionParameters badNamespace = sCimom.parameters().setNamespace("root/nothing").build();
        assertEquals(ErrorCode.INVALID_NAMESPACE, runOne(badNamespace, "CIM_ComputerSystem.Name").getErrorCode());

        // Binding port 0 lets the operating system pick a free port; once the socket is closed
        // nothing listens there, so the connection is refused.
        final int freePort;
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        final CimResult refused = runOne(sCimom.parameters().setPort(freePort).build(), "CIM_ComputerSystem.Name");
        assertNotNull(refused.getError());

        // A 300 ms socket timeout against the 3000 ms delay, with connection retries set to 1,
        // must end in a result carrying SOCKET_TIMEOUT.
        final CimConnectionParameters slow = sSlowCimom.parameters().setSocketTimeout(300).setConnectionRetries(1).build();
        assertEquals(ErrorCode.SOCKET_TIMEOUT, runOne(slow, "CIM_ComputerSystem.Name").getErrorCode());
    }

    @Test
    public void credentialsAreTriedInOrder() throws Exception {
        // With --user, this server answers 401 to any Authorization header other than the one
        // built from the given name and password.
        try (CimomStubProcess cimom = new CimomStubProcess("--user", "admin:secret")) {
            final List<Boolean> heard = Collections.synchronizedList(new ArrayList<Boolean>());
            final List<ICimCredential> credentials = Arrays.<ICimCredential>asList(
                new CimCredential("admin", "wrong"), new CimCredential("admin", "secret"));
            // The collection's listener reports each credential's outcome; the wrong password is
            // tried first and fails, then the right one succeeds, so heard reads false then true.
            final CimResult result = runOne(
                cimom.parameters(new CimCredentialCollection(credentials, (credential, ok) -> heard.add(ok))).build(),
                "CIM_ComputerSystem.Name");
            assertTrue(result.success());
            assertEquals(2, result.getObjects().length);
            assertEquals(Arrays.asList(false, true), heard);

            // With only the wrong credential there is nothing left to try, and the failure arrives
            // as an unsuccessful result rather than an exception.
            final CimResult refused = runOne(cimom.parameters(new CimCredentialCollection("admin", "wrong")).build(),
                "CIM_ComputerSystem.Name");
            assertFalse(refused.success());
        }
    }

    @Test
    public void redirectMovesTheSession() throws Exception {
        // --redirect makes this server answer every request with a 302 pointing at sCimom's URL.
        try (CimomStubProcess moved = new CimomStubProcess("--redirect", sCimom.url())) {
            final int before = sCimom.answered("EnumerateInstances CIM_Processor", 0);
            final CimResult result = runOne(moved.parameters().build(), "CIM_Processor.DeviceID");
            // Three processors in all: host1's two and host2's one.
            assertEquals(3, result.getObjects().length);
            // The redirected query must reach sCimom exactly once, so its count of CIM_Processor
            // enumerations rises from before to before + 1.
            assertEquals(before + 1, sCimom.answered("EnumerateInstances CIM_Processor", before + 1));
        }
    }

    @Test
    public void sessionTimeoutFailsTheFuture() throws Exception {
        try {
            // A 300 ms session timeout against the 3000 ms delay fails the future itself with a
            // TimeoutException as its cause, unlike the socket timeout, which came back as a
            // result.
            run(sSlowCimom.parameters().setSessionTimeout(300).build(), null, "CIM_ComputerSystem.Name");
            fail("no timeout");
        } catch (final ExecutionException e) {
            assertTrue(e.getCause() instanceof TimeoutException);
        }
    }

    @Test
    public void responseCacheAnswersARepeatedRequest() throws Exception {
        final CimConnectionParameters params = sCimom.parameters().build();
        final int before = sCimom.answered("EnumerateInstances CIM_ComputerSystem", 0);
        // Caching is turned on for this test alone and switched off again in finally, because the
        // settings are shared with every other test.
        CimEngineSettings.get().setMaxCachedObjects(10);
        try {
            assertEquals(2, runOne(params, "CIM_ComputerSystem.Name").getObjects().length);
            // A different property selection on the same class is still answered from the cache,
            // so the server sees one CIM_ComputerSystem enumeration for both statements.
            assertEquals(2, runOne(params, "CIM_ComputerSystem.CreationClassName").getObjects().length);
        } finally {
            CimEngineSettings.get().setMaxCachedObjects(0);
        }
        assertEquals(before + 1, sCimom.answered("EnumerateInstances CIM_ComputerSystem", before + 1));
    }
}
