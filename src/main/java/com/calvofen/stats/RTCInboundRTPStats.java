/*
 * Maps one inbound RTP entry from a WebRTC stats report onto public fields named after its JSON
 * keys, ignoring keys it lacks. Its type and JSON view come from the parsed "type" field and the
 * kept raw text rather than from the other fields.
 */
package com.calvofen.stats;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RTCInboundRTPStats extends AbstractStats<org.json.JSONObject> {

    public String codecId;
    public String id;
    public long timestamp;
    public String type;
    public String mediaType;
    public long ssrc;
    public long packetsReceived;
    public long packetsLost;
    public double jitter;
    public double fractionLost;
    public long packetsDiscarded;
    public long packetsRepaired;
    public String trackId;
    public String transportId;
    public long burstPacketsLost;
    public long burstPacketsDiscarded;
    public long burstLossCount;
    public long burstDiscardCount;
    public double burstLossRate;
    public double burstDiscardRate;
    public double gapLossRate;
    public double gapDiscardRate;
    public long bytesReceived;
    public boolean isRemote;
    public double roundTripTime;
    public long framesDecoded;

    /**
     * Jackson can call this private no-argument constructor through reflection before filling the
     * public fields.
     */
    private RTCInboundRTPStats() {

    }

    @Override
    public String getType() {
        // Returns the parsed "type" value, which stays null when the JSON had no such key.
        return type;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Rebuilds the object from the raw text, so edits made to the public fields are not
        // reflected.
        return StatsBuilderFactory.toJsonObject(getRawJson());
    }

    @Override
    public String toString() {
        return "inbound := " + mediaType + " " + packetsReceived + " " + bytesReceived + " " + timestamp;
    }

}
