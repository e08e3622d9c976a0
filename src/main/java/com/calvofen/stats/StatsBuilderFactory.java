package com.calvofen.stats;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one stats entry into the class its "type" names.
 */
public final class StatsBuilderFactory {
    /**
     * Ignoring unknown keys lets an entry carry members the classes don't declare.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private StatsBuilderFactory() {
    }

    /**
     * Null for an entry of an unknown type, or one that does not read. Jackson takes "type" to
     * pick the class, so it is set on the entry here.
     */
    @SuppressWarnings("unchecked")
    public static AbstractStats<JSONObject> parseObject(JSONObject object) {
        try {
            AbstractStats<JSONObject> stats = mapper.readValue(object.toString(), AbstractStats.class);
            stats.setRawJson(object.toString());
            // getField finds only public fields, such as type on RTCStats subclasses. A class
            // without one ends in the catch and gives null.
            stats.getClass().getField("type").set(stats, object.getString("type"));
            return stats;
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject toJsonObject(String json) throws JSONException {
        return new JSONObject(json);
    }
}
