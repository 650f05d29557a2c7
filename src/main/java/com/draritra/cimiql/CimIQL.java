package com.draritra.cimiql;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.processors.StatementTreeProcessor;
import com.draritra.cimiql.query.tokens.method.internal._classMethodToken;
import com.draritra.cimiql.query.tokens.operation.InternalMethodCallTokenFactory;
import com.draritra.cimiql.result.CimResult;
import com.draritra.cimiql.service.http.HttpService;
import com.draritra.cimiql.service.processor.ProcessorService;
import com.draritra.cimiql.statement.compiler.StatementCompiler;
import com.draritra.cimiql.statement.tree.StatementTree;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The engine's start: runs statements against a CIM server and hands back one result per
 * statement.
 */
public final class CimIQL {

    /**
     * One compiler for every session, so its statement cache serves them all.
     */
    private static final StatementCompiler sCompiler = new StatementCompiler();

    /**
     * Fails sessions that run past their timeout. Its thread is a daemon, so a pending timeout
     * never keeps the JVM alive.
     */
    private static final ScheduledThreadPoolExecutor sSessionTimer = new ScheduledThreadPoolExecutor(1, r -> {
        // The default factory keeps the usual thread naming. Only the daemon flag changes.
        final Thread thread = Executors.defaultThreadFactory().newThread(r);
        thread.setDaemon(true);
        return thread;
    });
    static {
        // A cancelled timeout leaves the queue at once instead of waiting out its delay, so
        // finished sessions do not pile up there.
        sSessionTimer.setRemoveOnCancelPolicy(true);
    }

    /**
     * The compiler knows an internal method step only by a factory registered under its name.
     */
    static {
        // Registration runs during class initialization, so it is done before execute can compile
        // anything.
        InternalMethodCallTokenFactory.registerMethodFactory(new _classMethodToken.Factory());
    }

    /**
     * Compiles the statements and starts a session for them. The session is withdrawn once the
     * future completes, whether it succeeded or failed.
     *
     * @param statementNames (optional) the names of the statements, by position
     * @throws CimException if a statement does not compile
     */
    public static ListenableFuture<List<CimResult>> execute(
        final CimConnectionParameters params,
        final String[] statements,
        final String[] statementNames
    ) throws CimException {
        // Compiling first means a statement that fails throws before any session is registered or
        // any timer is scheduled.
        final StatementTree tree = sCompiler.compile(statements, statementNames);
        final SettableFuture<List<CimResult>> futureResult = SettableFuture.create();
        final int sessionId = Session.Registry.get().register(params, tree, futureResult);
        // With the direct executor, the withdrawal runs on whichever thread completes the future.
        futureResult.addListener(() -> Session.Registry.get().withdraw(sessionId), MoreExecutors.directExecutor());

        // In milliseconds. Zero or less means the session never times out.
        final int sessionTimeout = params.getSessionTimeout();
        if (sessionTimeout > 0) {
            // A SettableFuture that is already complete ignores setException, so a late timeout
            // changes nothing.
            final ScheduledFuture<?> timeout = sSessionTimer.schedule(
                () -> futureResult.setException(new TimeoutException("Session timed out after " + sessionTimeout + " ms")),
                sessionTimeout,
                TimeUnit.MILLISECONDS
            );
            // Cancelling without interrupting frees the timer entry when the session ends first.
            futureResult.addListener(() -> timeout.cancel(false), MoreExecutors.directExecutor());
        }

        // The session is registered before the processor is requested, so the processor can find
        // it by its id.
        ProcessorService.get().request(new StatementTreeProcessor(sessionId));
        return futureResult;
    }

    /**
     * Called when the last session is withdrawn. A session registered meanwhile keeps the engine
     * running: the check runs under the registry's lock, which register takes too, so no new
     * session gets its executor or HTTP client closed under it.
     */
    public static void shutdown() {
        final Session.Registry registry = Session.Registry.get();
        synchronized (registry) {
            if (registry.numSessions() == 0) {
                ProcessorService.get().shutdown();
                HttpService.get().shutdown();
            }
        }
    }

    private CimIQL() {
    }
}
