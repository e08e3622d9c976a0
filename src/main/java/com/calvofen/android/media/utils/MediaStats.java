package com.calvofen.android.media.utils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The engine's stats report for one user: a JSON array of stats entries.
 */
public class MediaStats {
    public String userId;
    private final String stats;

    public MediaStats(String userId, String stats) {
        this.userId = userId;
        this.stats = stats;
    }

    /**
     * An unreadable report gives an empty array.
     */
    public JSONArray toJson() {
        try {
            // Parsed anew on every call, so callers get separate arrays.
            return new JSONArray(stats);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    @Override
    public String toString() {
        // The raw report as received, not checked as JSON.
        return stats;
    }
}
