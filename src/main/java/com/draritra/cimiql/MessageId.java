/*
 * Hands out request message Ids from one atomic counter, so concurrent callers each get a distinct
 * value starting at 1.
 */
package com.draritra.cimiql;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide source of request message Ids.
 */
public final class MessageId {

    private static final AtomicInteger sLastId = new AtomicInteger(0);

    public static int next() {
        return sLastId.incrementAndGet();
    }

    private MessageId() {
    }
}
