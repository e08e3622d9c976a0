package com.calvofen.sdk.telemetry;

import com.google.gson.JsonObject;

/**
 * Adds bitrates to a stats entry from the bytes counted since the same entry of the previous
 * round.
 */
public class BitrateFilter {

    /**
     * Two entries are the same when their type and id are equal.
     */
    public boolean match(JsonObject newer, JsonObject older) {
        return same(newer, older, "type") && same(newer, older, "id");
    }

    /**
     * A copy of the newer entry with bitrateReceived and bitrateSent, in bits per second, for the
     * byte counters both entries have.
     */
    public JsonObject filter(JsonObject newer, JsonObject older, double elapsedMs) {
        JsonObject result = newer.deepCopy();
        // A zero or negative elapsed time would divide by zero, so the copy then gets no bitrates.
        if (elapsedMs > 0) {
            addBitrate(result, older, "bytesReceived", "bitrateReceived", elapsedMs);
            addBitrate(result, older, "bytesSent", "bitrateSent", elapsedMs);
        }
        return result;
    }

    private static void addBitrate(JsonObject newer, JsonObject older, String bytesKey, String bitrateKey, double elapsedMs) {
        if (newer.has(bytesKey) && older.has(bytesKey)) {
            double bytes = newer.get(bytesKey).getAsDouble() - older.get(bytesKey).getAsDouble();
            // Bytes become bits (x8) and ms become seconds (x1000). 125000 bytes over 1000 ms
            // gives 1000000 bps. A counter that went down gives 0, not a negative rate.
            newer.addProperty(bitrateKey, Math.max(0, bytes) * 8 * 1000 / elapsedMs);
        }
    }

    private static boolean same(JsonObject newer, JsonObject older, String key) {
        return newer.has(key) && older.has(key) && newer.get(key).equals(older.get(key));
    }
}
