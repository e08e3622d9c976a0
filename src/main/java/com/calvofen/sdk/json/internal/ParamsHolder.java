/*
 * Builds the parameter map for a conference request through chained setters, each writing one key
 * and returning the holder; build then fills defaults and reconciles dependent keys before handing
 * out the map.
 */
package com.calvofen.sdk.json.internal;

import com.calvofen.sdk.services.conference.spatialisation.SpatialAudioStyle;

import java.util.HashMap;
import java.util.Locale;

public class ParamsHolder {
    private HashMap<String, Object> values = new HashMap<>();

    public ParamsHolder() {
    }

    /**
     * Keeps the caller's map itself, so later setter calls and build change that same map.
     */
    public ParamsHolder(HashMap<String, Object> params) {
        this.values = params;
    }

    public ParamsHolder setVideoCodec(String videoCodec) {
        return putValue("videoCodec", videoCodec);
    }

    public ParamsHolder setAudioOnly(boolean audioOnly) {
        return putValue("audioOnly", audioOnly);
    }

    public ParamsHolder setDolbyVoice(boolean dolbyVoice) {
        return putValue("dolbyVoice", dolbyVoice);
    }

    public ParamsHolder setSimulcast(boolean simulcast) {
        return putValue("simulcast", simulcast);
    }

    public ParamsHolder setTtl(int ttl) {
        return putValue("ttl", ttl);
    }

    public ParamsHolder setRtcpMode(String rtcpMode) {
        return putValue("rtcpMode", rtcpMode);
    }

    public ParamsHolder setLiveRecording(boolean liveRecording) {
        return putValue("liveRecording", liveRecording);
    }

    public ParamsHolder setSpatialAudioStyle(SpatialAudioStyle style) {
        // Stores the enum name lower-cased with Locale.ROOT, so the sent value never depends on
        // the device locale.
        return putValue("spatialAudioStyle", style.name().toLowerCase(Locale.ROOT));
    }

    public ParamsHolder putValue(String key, Object value) {
        this.values.put(key, value);
        return this;
    }

    public HashMap<String, Object> build() {
        // Dolby Voice is on unless a caller set the key, even to false.
        if (!this.values.containsKey("dolbyVoice")) {
            this.values.put("dolbyVoice", true);
        }

        try {
            //sanitize input
            if (this.values.containsKey("audioOnly")) {
                Object audioOnly = this.values.get("audioOnly");
                // audioOnly true forces videoCodec to NONE, overwriting any codec set earlier; a
                // non-Boolean value makes the cast throw, which the catch only prints before the
                // map is returned.
                if (null != audioOnly && (boolean) audioOnly) {
                    setVideoCodec("NONE");
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return this.values;
    }
}
