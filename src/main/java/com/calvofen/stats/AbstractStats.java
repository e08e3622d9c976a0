/*
 * Base for WebRTC stats reports. Jackson picks the subclass from each JSON object's "type" value,
 * using the names in StatsBuilderConstants. Each report keeps the raw JSON text it came from, and
 * logForUnknownProperties compares that text with the class's public fields to log keys on either
 * side that have no match.
 */
package com.calvofen.stats;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deserializing an object whose "type" is missing or not listed here makes Jackson reject it as
 * having no matching subtype.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = RTCTransportStats.class, name = StatsBuilderConstants.TRANSPORT),
        @JsonSubTypes.Type(value = RTCMediaSourceStats.class, name = StatsBuilderConstants.MEDIA_SOURCE),
        @JsonSubTypes.Type(value = RTCMediaStreamTrackStats.class, name = StatsBuilderConstants.MEDIASTREAM),
        @JsonSubTypes.Type(value = RTCPeerConnectionStats.class, name = StatsBuilderConstants.PEERCONNECTION),
        @JsonSubTypes.Type(value = RTCOutboundRTPStats.class, name = StatsBuilderConstants.OUTBOUNDRTP),
        @JsonSubTypes.Type(value = RTCInboundRTPStats.class, name = StatsBuilderConstants.INBOUNDRTP),
        @JsonSubTypes.Type(value = RTCStreamStats.class, name = StatsBuilderConstants.STREAM),
        @JsonSubTypes.Type(value = RTCCodecStats.class, name = StatsBuilderConstants.CODEC),
        @JsonSubTypes.Type(value = RTCCertificateStats.class, name = StatsBuilderConstants.CERTIFICATE),
        @JsonSubTypes.Type(value = RTCLocalCandidateStats.class, name = StatsBuilderConstants.LOCAL_CANDIDATE),
        @JsonSubTypes.Type(value = RTCRemoteCandidateStats.class, name = StatsBuilderConstants.REMOTE_CANDIDATE),
        @JsonSubTypes.Type(value = RTCCandidatePairStats.class, name = StatsBuilderConstants.CANDIDATE_PAIR),
        @JsonSubTypes.Type(value = RTCRemoteInboundRTPStats.class, name = StatsBuilderConstants.REMOTE_INBOUNDRTP)})
public abstract class AbstractStats<JSONTYPE> {

    private String rawJson = null;

    protected AbstractStats() {
        //empty
    }

    public abstract String getType();

    public abstract JSONTYPE toJson() throws JSONException;

    protected void setRawJson(String value) {
        rawJson = value;
    }

    public String getRawJson() {
        // When no raw JSON was set, "[]" is returned, which parses as an empty array but not as an
        // object.
        return null == rawJson ? "[]" : rawJson;
    }

    public void logForUnknownProperties() {
        try {
            final String simpleName = getClass().getSimpleName();
            // With the "[]" default this throws JSONException, which the catch below prints, and
            // nothing is compared.
            final JSONObject object = new JSONObject(getRawJson());
            // getFields returns only public fields, inherited ones included, so private state such
            // as rawJson is never compared.
            Field[] fields = getClass().getFields();

            for (Field one : fields) {
                if(!object.has(one.getName())) {
                    Log.d("AbstractStats", simpleName + " logForUnknownProperties: object property does not exists in json := "+one.getName());
                }
            }

            //reverse
            Iterator<String> keys = object.keys();

            while(keys.hasNext()) {
                String key = keys.next();
                boolean found = false;

                // A plain linear scan per key, so the cost is keys times fields.
                for (Field one : fields) if(one.getName().equals(key)) found = true;

                if(!found) Log.d("AbstractStats", simpleName + " logForUnknownProperties: json property does not exists in object := "+key);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
