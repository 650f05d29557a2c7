package com.draritra.cimiql;

import com.draritra.cimiql.connection.ITransactionLoopback;

/**
 * Process-wide engine settings. The executors read them when they are created, so a change to the
 * thread settings takes effect once the engine starts again.
 */
public final class CimEngineSettings {

    /**
     * The holder class is loaded on first call to get(), so the settings are created lazily and
     * exactly once.
     */
    private static final class Singleton {

        private static final CimEngineSettings INSTANCE = new CimEngineSettings();
    }

    public static CimEngineSettings get() {
        return CimEngineSettings.Singleton.INSTANCE;
    }

    /**
     * Volatile, so a value set on one thread is seen by the others without a lock.
     */
    private volatile int fMaxProcessorThreads = 4;

    /**
     * In minutes. The processor pool lets its core threads time out, which needs a value above 0.
     */
    private volatile int fProcessorKeepAliveTime = 1;

    /**
     * Zero turns the response cache off.
     */
    private volatile int fMaxCachedObjects = 0;

    /**
     * When set, it answers every request instead of HTTP.
     */
    private volatile ITransactionLoopback fLoopback;

    private CimEngineSettings() {
    }

    public int getMaxProcessorThreads() {
        return fMaxProcessorThreads;
    }

    public void setMaxProcessorThreads(final int maxProcessorThreads) {
        fMaxProcessorThreads = maxProcessorThreads;
    }

    public int getProcessorKeepAliveTime() {
        return fProcessorKeepAliveTime;
    }

    /**
     * Not checked here. The pool needs a value above 0 when it is next created.
     */
    public void setProcessorKeepAliveTime(final int minutes) {
        fProcessorKeepAliveTime = minutes;
    }

    public int getMaxCachedObjects() {
        return fMaxCachedObjects;
    }

    /**
     * The cache reads this on every put, and each put removes at most one entry. Lowering it trims
     * the cache only over later puts.
     */
    public void setMaxCachedObjects(final int maxCachedObjects) {
        fMaxCachedObjects = maxCachedObjects;
    }

    public ITransactionLoopback getLoopback() {
        return fLoopback;
    }

    /**
     * Passing null lets requests go over HTTP again.
     */
    public void setLoopback(final ITransactionLoopback loopback) {
        fLoopback = loopback;
    }
}
