package com.calvofen.sdk.services.telemetry;

import okhttp3.Headers;

/**
 * How an upload went: when it started, the server's headers, and whether it was taken.
 */
public class TelemetryAnswer<T> {
    /**
     * When the upload started, as the caller passed it; the caller sets the unit.
     */
    public final long start;
    public final Headers headers;
    public final T success;

    public TelemetryAnswer(long start, Headers headers, T success) {
        this.start = start;
        this.headers = headers;
        this.success = success;
    }
}
