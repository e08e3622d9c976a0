/*
 * Maps a media-source stats entry onto public fields, skipping unknown JSON keys; audio and video
 * fields share the class, and getType and toJson use the parsed type and kept raw text.
 */
package com.calvofen.stats;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RTCMediaSourceStats extends AbstractStats<org.json.JSONObject> {
    public String type;
    public String trackIdentifier;
    public String kind;
    public double audioLevel;
    public long width;
    public long height;
    public double framesPerSecond;
    public String id;
    public double totalAudioEnergy;
    public double totalSamplesDuration;
    public long timestamp;

    @Override
    public String getType() {
        return type;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Built from the raw text, not from the fields, so changed fields do not show up here.
        return StatsBuilderFactory.toJsonObject(getRawJson());
    }
}
