/*
 * Runs statements against a WBEM server and prints their results as JSON.
 *
 * java -cp "target/classes:$(cat target/classpath.txt)" examples/CimQuery.java HOST PORT USER PASSWORD STATEMENT...
 */

import com.draritra.cimiql.CimIQL;
import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.connection.CimCredentialCollection;
import com.draritra.cimiql.result.CimResult;
import com.draritra.cimiql.result.transformers.JsonResultTransformer;
import com.draritra.cimiql.wbem.WbemConnectionParameters;

import java.util.Arrays;
import java.util.List;

/**
 * Takes its arguments by position: host, port, user and password, then every remaining argument is
 * one statement.
 */
public final class CimQuery {

    public static void main(final String[] args) throws Exception {
        // The schema is set to HTTP on purpose, since the builder otherwise defaults to HTTPS; the
        // namespace is fixed to root/cimv2, and a non-numeric port throws NumberFormatException
        // here.
        final CimConnectionParameters params = new WbemConnectionParameters.Builder()
            .setSchema(WbemConnectionParameters.Schema.HTTP)
            .setHostname(args[0])
            .setPort(Integer.parseInt(args[1]))
            .setNamespace("root/cimv2")
            .setCredentials(new CimCredentialCollection(args[2], args[3]))
            .build();
        final String[] statements = Arrays.copyOfRange(args, 4, args.length);
        // No statement names are given; get() blocks until every statement has its result, and a
        // failed or timed-out session is thrown out of main as an ExecutionException.
        final List<CimResult> results = CimIQL.execute(params, statements, null).get();
        // Prints the results pretty-printed, one entry per statement in the given order.
        System.out.println(new JsonResultTransformer(JsonResultTransformer.Flag.PRETTY).transform(results));
    }
}
