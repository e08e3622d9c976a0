package com.calvofen.stats;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The members every WebRTC stats entry has; the entry's other keys stay in its raw json.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
abstract class RTCStats extends AbstractStats<JSONObject> {
    public String type;
    public String id;
    public double timestamp;

    @Override
    public String getType() {
        return type;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Built again from the raw json on each call, so every original key is present.
        return StatsBuilderFactory.toJsonObject(getRawJson());
    }
}
