package com.draritra.cimiql;

import com.google.common.util.concurrent.SettableFuture;
import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.log.CimLog;
import com.draritra.cimiql.protocol.request.IRequest;
import com.draritra.cimiql.result.CimResult;
import com.draritra.cimiql.statement.tree.StatementTree;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Each time the user of the API executes a query against the engine, a session
 * is created for it.
 */
public final class Session {
    
    /**
     * Process-wide registry of live sessions keyed by session Id. Withdrawing the last session
     * shuts the engine down.
     */
    public static final class Registry {
        
        /**
         * The holder class is loaded on first call to get(), so the registry is created lazily and
         * exactly once without explicit locking.
         */
        private static final class Singleton {
            
            private static final Session.Registry INSTANCE = new Session.Registry();
        }
        
        public static Session.Registry get() {
            
            // Get the registry instance from the nested private class.
            return Session.Registry.Singleton.INSTANCE;
        }
        
        /**
         * Concurrent map so lookups need no lock. Only register and withdraw synchronize on the
         * registry.
         */
        private final ConcurrentMap<Integer, Session> fMap;
        
        private Registry() {
            fMap = new ConcurrentHashMap<>();
        }
        
        public Session getSession(final int sessionId) {
            
            // Get and return the session associated with the session Id.
            return fMap.get(sessionId);
        }
        
        /**
         * Returns null when no session is registered under the Id. The warning is logged only
         * then, and the caller must still handle null.
         */
        public Session getSession(final int sessionId, final String warningPrefix) {
            
            // Get the session associated with the session Id.
            Session session = fMap.get(sessionId);
            
            // Check if the session is not in the registry, and logging is enabled
            // for the warning level.
            if ((session == null) && CimLog.loggingWarning()) {
                
                // If no session is registered, and logging is enabled for the warning
                // level, log a warning that the session was expired.
                CimLog.warning(
                    new StringBuilder(warningPrefix)
                        .append("Session expired: ")
                        .append(sessionId)
                );
            }
            return session;
        }
        
        public Session getSession(final StatementTreePath treePath, final String warningPrefix) {
            
            // Delegate to the overloaded method above.
            return getSession(
                treePath.sessionId(),
                warningPrefix
            );
        }
        
        /**
         * Registering a second tree whose root has the same node Id replaces the earlier session
         * in the map without any warning.
         */
        public int register(
            final CimConnectionParameters connectionParameters,
            final StatementTree tree,
            final SettableFuture<List<CimResult>> futureResult
        ) {
            
            // The session Id is the node Id of the statement tree's root.
            final int sessionId = tree.getRoot().getNodeId();
            
            // Create a session using the given parameters.
            final Session session = new Session(
                sessionId,
                connectionParameters,
                tree,
                futureResult
            );
            
            // Put the session in the registry and associate it with its session
            // Id to make the session easy to find later.
            synchronized (this) {
                // Put runs under the same lock as withdraw, so a registration cannot slip between
                // a removal and its empty-map check.
                fMap.put(
                    sessionId,
                    session
                );
            } // synchronized
            
            // If logging is enabled for the debug level, log a message that the
            // session has been registered.
            if (CimLog.loggingDebug()) {
                CimLog.debug(new StringBuilder("Registered session: ").append(sessionId).toString());
            }
            return sessionId;
        }
        
        /**
         * Removing an Id that is not registered still runs the empty check, so it can trigger
         * shutdown when the map is already empty.
         */
        public void withdraw(final int sessionId) {
            
            // Removal and the check for remaining sessions happen together.
            synchronized (this) {
                
                // Remove the session associated with this session Id from the
                // registry.
                fMap.remove(sessionId);
                
                // No sessions are left after removing this one, so the engine
                // shuts down.
                if (numSessions() == 0) {
                    
                    // Shut down the engine on a separate thread.
                    Thread t = new Thread() {
                        
                        // Shutdown runs on a new thread, so withdraw returns without waiting for
                        // it and does not call the engine shutdown while holding the registry
                        // lock.
                        @Override
                        public void run() {
                            // Run the shutdown sequence.
                            CimIQL.shutdown();
                        }
                    };
                    
                    // Start the shutdown thread.
                    t.start();
                }
            } // synchronized
            
            // If logging is enabled for the debug level, log a message that the
            // session has been withdrawn.
            if (CimLog.loggingDebug()) {
                CimLog.debug(new StringBuilder("Withdrew session: ").append(sessionId).toString());
            }
        }
        
        /**
         * Size of a concurrent map is only a snapshot when read outside the registry lock.
         */
        public int numSessions() {
            
            // Get and return the number of sessions from the registry.
            return fMap.size();
        }
    }
    
    // Session identifier, taken from the node Id of the statement tree's root.
    private final int fId;
    
    // Connection parameters for the current state of execution in this session.
    private final AtomicReference<CimConnectionParameters> fConnectionParameters;
    
    // Original connection parameters for this session, as submitted by the user.
    private final CimConnectionParameters fOriginalConnectionParameters;
    
    // The tree representing the context of query execution for the current
    // session.
    private final StatementTree fTree;
    
    // Future object containing the future result of session's query.
    private final SettableFuture<List<CimResult>> fFutureResult;
    
    // A map used to keep track of and store results from a valid session.
    private final ConcurrentHashMap<StatementTreePath, CimResult> fCachedResults;
    
    // A map used to keep track of and store requests from a valid session.
    private final ConcurrentHashMap<StatementTreePath, IRequest> fCachedRequests;
    
    // A list used to keep track of paths processed in a session.
    private final List<StatementTreePath> fPathsProcessed;
    
    /**
     * Sessions are created only through Registry.register, so every session has an Id equal to its
     * tree root's node Id.
     */
    private Session(
        final int id,
        final CimConnectionParameters connectionParameters,
        final StatementTree tree,
        final SettableFuture<List<CimResult>> futureResult
    ) {
        // Set all of the fields of the session using the given parameters.
        fId = id;
        // The original parameters are kept apart from the mutable reference, so later changes
        // never alter what the user submitted.
        fOriginalConnectionParameters = connectionParameters;
        fConnectionParameters = new AtomicReference<>(connectionParameters);
        fTree = tree;
        fFutureResult = futureResult;
        fCachedResults = new ConcurrentHashMap<>();
        fCachedRequests = new ConcurrentHashMap<>();
        // Plain list, so every access goes through synchronized blocks on the list itself.
        fPathsProcessed = new ArrayList<>();
    }
    
    public int getId() {
        
        // Get and return the session Id.
        return fId;
    }
    
    public CimConnectionParameters getConnectionParameters() {
        
        // Get and return the current connection parameters, which can be
        // modified during the session.
        return fConnectionParameters.get();
    }
    
    public CimConnectionParameters getOriginalConnectionParameters() {
        
        // Get and return the original connection parameters as submitted by the
        // user.
        return fOriginalConnectionParameters;
    }
    
    public void modifyConnectionParameters(final CimConnectionParameters parameters) {
        
        // Set the connection parameters for this session.
        fConnectionParameters.set(parameters);
    }
    
    public StatementTree getStatementTree() {
        
        // Get and return the tree from the session.
        return fTree;
    }
    
    public SettableFuture<List<CimResult>> getFutureResult() {
        
        // Get and return the future result from the session.
        return fFutureResult;
    }
    
    /**
     * Completes the future exceptionally. If the future is already completed, SettableFuture
     * ignores this call.
     */
    public void fail(final Throwable e) {
        
        // Finish the session by setting the exception that was thrown to cause
        // failure for the session to the future result.
        fFutureResult.setException(e);
    }
    
    /**
     * Keys are full paths, including the request message Id, so results for the same query but
     * different requests are stored separately. A later put for the same path replaces the earlier
     * result.
     */
    public void cacheResult(
        final StatementTreePath queryPath,
        final CimResult queryResult
    ) {
        // If logging is enabled for the debug level, log a message that the
        // query path and result have been stored.
        if (CimLog.loggingDebug()) {
            CimLog.debug(
                new StringBuilder(
                    "Stored result for: "
                ).append(queryPath.toString())
            );
        }
        
        // Put the results in to the cache using the query path as a key.
        fCachedResults.put(
            queryPath,
            queryResult
        );
    }
    
    public CimResult getCachedResult(final StatementTreePath queryPath) {
        
        // Get and return an object using the query path as a key.
        return fCachedResults.get(queryPath);
    }
    
    public void cacheRequest(
        final StatementTreePath requestPath,
        final IRequest request
    ) {
        // Put the request in to the cache using the request path as a key.
        fCachedRequests.put(
            requestPath,
            request
        );
    }
    
    public IRequest getCachedRequest(final StatementTreePath requestPath) {
        
        // Get and return an object using the request path as a key.
        return fCachedRequests.get(requestPath);
    }
    
    /**
     * Marks the path processed when true and unmarks it when false. Contains-then-add runs under
     * one lock, so a path appears at most once.
     */
    public void processedPath(final StatementTreePath path, final boolean processed) {
        
        // If the state is set such that the process has completed.
        if (processed) {
            // Synchronize and add the path to the list of processed paths.
            synchronized (fPathsProcessed) {
                // Check if the list already contains the path.
                if (!fPathsProcessed.contains(path)) {
                    // If the list doesn't contain the path, add it to the list.
                    fPathsProcessed.add(path);
                }
            }
        } else {
            // Synchronize and remove the path from the list of processed paths.
            synchronized (fPathsProcessed) {
                // Removing a path that was never marked has no effect.
                fPathsProcessed.remove(path);
            }
        }
    }
    
    public boolean processedPath(final StatementTreePath path) {
        
        // Synchronize and check if the list of processed paths contains the path.
        synchronized (fPathsProcessed) {
            return fPathsProcessed.contains(path);
        }
    }
}
