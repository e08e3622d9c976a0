/*
 * Holds a stats string, empty until set, and returns it raw or parsed as JSON.
 */
package com.calvofen.android.media.utils;

import org.json.JSONObject;

public class DvcStats {
    private String stats = "";

    private DvcStats() {

    }

    /**
     * Any parse failure, including the initial empty string, yields an empty JSONObject rather
     * than an exception.
     */
    public JSONObject toJson() {
        try {
            return new JSONObject(stats);
        } catch (Exception ignored) {
            return new JSONObject();
        }
    }

    /**
     * No validation happens here; bad JSON only shows up later as an empty object from toJson.
     */
    public void setStats(String stats) {
        this.stats = stats;
    }

    @Override
    public String toString() {
        return stats;
    }
}
