/*
 * Immutable pair of a time value and a packet count, both longs, set once in the constructor.
 */
package com.calvofen.sdk.services.localstats;

/**
 * A packet count at a time.
 */
public class TimePoint {
    private final long time;
    private final long packets;

    public TimePoint(long time, long packets) {
        this.time = time;
        this.packets = packets;
    }

    public long getTime() {
        return time;
    }

    public long getPackets() {
        return packets;
    }
}
