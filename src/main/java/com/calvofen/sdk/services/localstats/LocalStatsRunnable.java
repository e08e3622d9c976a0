package com.calvofen.sdk.services.localstats;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A fetch loop's runnable, told apart from the earlier ones by its token.
 */
public abstract class LocalStatsRunnable implements Runnable {
    private static final AtomicLong tokens = new AtomicLong();

    /**
     * Unique per instance: the first token is 1 and each later one is larger.
     */
    private final long token = tokens.incrementAndGet();

    public long getToken() {
        return token;
    }
}
