package com.calvofen.sdk.services.localstats;

/**
 * A participant's connectivity as its received packets show it.
 */
public enum LocalStatsUserTypes {
    DEFAULT,
    FLUCTUATING,
    DISCONNECTED;

    /**
     * The type that the observations lead to, or null when it stays this one.
     */
    public LocalStatsUserTypes next(boolean disconnected, boolean fluctuating) {
        // Disconnected wins over fluctuating. FLUCTUATING.next(true, true) gives DISCONNECTED, and
        // DEFAULT.next(false, false) gives null.
        LocalStatsUserTypes next = disconnected ? DISCONNECTED : fluctuating ? FLUCTUATING : DEFAULT;
        return next == this ? null : next;
    }
}
