package com.draritra.cimiql;

import com.draritra.cimiql.connection.CimCredentialCollection;
import com.draritra.cimiql.wbem.WbemConnectionParameters;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The stand-in WBEM server, started as its own process the way the README starts it, on a free
 * port of this machine. It collects the lines the stand-in prints, one per request it answers.
 */
final class CimomStubProcess implements AutoCloseable {

    /**
     * The loopback address keeps every request on this machine.
     */
    static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

    private final Process fProcess;
    private final List<String> fLines = Collections.synchronizedList(new ArrayList<String>());
    private final int fPort;

    CimomStubProcess(final String... options) throws Exception {
        // Uses the same JVM binary as the tests. Port 0 lets the server choose a free port, which
        // it then prints.
        final List<String> command = new ArrayList<>(Arrays.asList(
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "stubs/CimomStub.java", "--port", "0"));
        command.addAll(Arrays.asList(options));
        // stderr is merged, so a startup error shows up as the first line in the exception.
        fProcess = new ProcessBuilder(command).redirectErrorStream(true).start();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(fProcess.getInputStream()));
        final String first = reader.readLine();
        // The first line must report the port. Otherwise the process is ended.
        if (first == null || !first.startsWith("listening on ")) {
            fProcess.destroy();
            throw new IllegalStateException("The stand-in did not start: " + first);
        }
        fPort = Integer.parseInt(first.substring("listening on ".length()));
        // A daemon thread drains the output, so the process never blocks on a full pipe and the
        // thread never keeps the JVM alive.
        final Thread thread = new Thread(() -> {
            try {
                for (String line; (line = reader.readLine()) != null; ) {
                    fLines.add(line);
                }
            } catch (final Exception e) {
                // the process ended
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    String url() {
        return "http://" + HOST + ":" + fPort + "/cimom";
    }

    WbemConnectionParameters.Builder parameters(final CimCredentialCollection credentials) {
        final WbemConnectionParameters.Builder builder = new WbemConnectionParameters.Builder()
            .setSchema(WbemConnectionParameters.Schema.HTTP);
        builder.setHostname(HOST).setPort(fPort).setNamespace("root/cimv2").setCredentials(credentials);
        return builder;
    }

    WbemConnectionParameters.Builder parameters() {
        return parameters(new CimCredentialCollection("admin", "secret"));
    }

    /**
     * How many requests of the operation on the class the stand-in has answered, waiting a moment
     * for the lines of requests already answered to arrive.
     */
    int answered(final String operationAndClass, final int atLeast) throws InterruptedException {
        int count = 0;
        // Polls every 50 ms for up to 5 seconds, and returns the last count even if it stays below
        // atLeast.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            // Locked because the reader thread adds lines while frequency iterates over them.
            synchronized (fLines) {
                count = Collections.frequency(fLines, operationAndClass);
            }
            if (count >= atLeast) {
                break;
            }
        }
        return count;
    }

    @Override
    public void close() {
        // destroy does not wait for the process to end.
        fProcess.destroy();
    }
}
