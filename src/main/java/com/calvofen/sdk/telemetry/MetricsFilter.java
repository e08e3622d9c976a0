/*
 * Reduces one WebRTC stats report, a Gson JsonObject, to a whitelist of keys. The list is chosen
 * by the report's "type" from a static map. A report whose type is not in the map is matched by
 * "kind" instead, and for video by whether receive-side fields are present. filter returns a
 * trimmed deep copy and leaves its argument untouched, or it returns the very same object when no
 * whitelist applies. The constructor fills the static map, putting the same five entries on every
 * call, so type-based filtering depends on an instance having been constructed.
 */
package com.calvofen.sdk.telemetry;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MetricsFilter
{
    /**
     * Used for a report with kind "audio" whose type has no entry in the map.
     */
    private static String[] TRACK_AUDIO =
            new String[]{
                    "type"
                    , "id"
                    , "kind"
                    , "jitterBufferDelay"
                    , "jitterBufferEmittedCount"
                    , "audioLevel"
                    , "totalAudioEnergy"
            };

    /**
     * Used for video reports that show neither jitterBufferDelay nor framesReceived.
     */
    private static String[] TRACK_VIDEO_SENT = new String[]{
            "type"
            , "id"
            , "kind"

            //dimensions
            , "frameWidth"
            , "frameHeight"

            //numbers of frames sent
            , "framesSent"
    };

    /**
     * Used when a video report carries jitterBufferDelay or framesReceived, which marks it as
     * receive-side.
     */
    private static String[] TRACK_VIDEO_RECEIVED = new String[]{
            "type"
            , "id"
            , "kind"

            //jittering ---> duration time spent in jitter buffer
            , "jitterBufferDelay"
            , "jitterBufferEmittedCount"

            //dimensions
            , "frameWidth"
            , "frameHeight"

            //numbers of frames received and decoded
            , "framesReceived"
            , "framesDecoded"
    };

    /**
     * Keyed by exact type string: the lookup in filter is case-sensitive, while key matching
     * against a list is not.
     */
    private static HashMap<String, String[]> preallocated_filtered_list_type = new HashMap<>();

    public MetricsFilter()
    {
        // put replaces an existing entry, so constructing many instances leaves the map with the
        // same content.
        preallocated_filtered_list_type.put(
                "inbound-rtp",
                new String[]{
                        "id",
                        "type",
                        "ssrc",
                        "mediaType",
                        "packetsReceived",
                        "bytesReceived",
                        "bitrateReceived",
                        "packetsLost",
                        "jitter",
                        "trackId",
                        "framesDecoded", "keyFramesDecoded", "totalInterFrameDelay", "totalSquaredInterFrameDelay", "framesReceived", "framesDropped", "firCount", "pliCount", "nackCount", "decoderImplementation", "qpSum"
                }
        );

        preallocated_filtered_list_type.put(
                "outbound-rtp",
                new String[]{
                        "id",
                        "type",
                        "ssrc",
                        "mediaType",
                        "packetsSent",
                        "bytesSent",
                        "bitrateSent",
                        "retransmittedPacketsSent",
                        "retransmittedBytesSent",
                        "contentType",
                        "trackId",
                        "nackCount", "firCount", "pliCount", "qualityLimitationReason", "framesEncoded", "framesSent", "keyFramesEncoded", "totalPacketSendDelay", "encoderImplementation", "qpSum"
                }
        );

        preallocated_filtered_list_type.put(
                "remote-inbound-rtp",
                new String[]{
                        "id",
                        "type",
                        "ssrc",
                        "localId",
                        "mediaType",
                        "packetsLost",
                        "jitter",
                        "roundTripTime"
                }
        );

        preallocated_filtered_list_type.put(
                "stream",
                new String[]{
                        "type",
                        "streamIdentifier",
                        "trackIds"
                }
        );

        //very important for connectivity explanations.
        preallocated_filtered_list_type.put(
                "candidate-pair",
                new String[]{
                        "type",

                        //4G ---> Wi-Fi or conversion
                        "nominated", //"nominated": true, equals newly selected pair.

                        "availableOutgoingBitrate",

                        "availableIncomingBitrate",

                        //sent bytes
                        "bytesSent",

                        //received bytes
                        "bytesReceived",

                        //round trip times
                        "totalRoundTripTime",//in sec
                        "currentRoundTripTime",//in sec

                        //Chrome
                        "requestsReceived",
                        "requestsSent",
                        "responsesReceived",
                        "responsesSent",
                        "consentRequestsSent",

                        "bitrateReceived", //we added this
                        "bitrateSent",//we added this
                }
        );
    }

    /**
     * If the array of string contains the string containedParameter.
     *
     * @param array             the array of tested element
     * @param containedParameter the tested parameters
     * @return true or false if one of the element of the array equals the parameters
     */
    private boolean contains(String[] array, String containedParameter)
    {
        // Linear scan per key, case-insensitive, so a key "FrameWidth" is kept by a list
        // containing "frameWidth".
        for (String acceptedKey : array)
        {
            if (containedParameter.equalsIgnoreCase(acceptedKey))
                return true;
        }

        return false;
    }

    public JsonObject filter(JsonObject input)
    {
        // A missing type becomes "", which is not a map key, so the kind branch decides; a type
        // value that Gson cannot read as a string throws out of filter.
        String type = "";
        if (input.has("type"))
            type = input.get("type").getAsString();
        String[] acceptedFilter = null;

        // A type match takes priority over kind; an "inbound-rtp" report that also has kind
        // "video" uses the inbound-rtp list.
        if (preallocated_filtered_list_type.containsKey(type))
        {
            acceptedFilter = preallocated_filtered_list_type.get(type);
        } else if (input.has("kind"))
        {
            String kind = input.get("kind").getAsString();
            // A kind other than audio or video leaves acceptedFilter null, so the report is
            // returned unchanged.
            if ("audio".equalsIgnoreCase(kind))
            {
                acceptedFilter = TRACK_AUDIO;
            } else if ("video".equalsIgnoreCase(kind))
            {
                //reduced data
                boolean is_recv = input.has("jitterBufferDelay") || input.has("framesReceived");
                // For example {"kind":"video","framesSent":30} selects TRACK_VIDEO_SENT, while
                // adding "framesReceived" selects TRACK_VIDEO_RECEIVED.
                acceptedFilter = is_recv ? TRACK_VIDEO_RECEIVED : TRACK_VIDEO_SENT;
            }
        }

        // Without a whitelist the caller gets back the same instance, not a copy.
        if (null != acceptedFilter)
        {
            //filter everything that is not matching in accepted filter.
            input = input.deepCopy().getAsJsonObject();

            // Keys to drop are collected first and removed afterwards, because removing entries
            // while iterating keySet would break the iteration.
            final List<String> cache = new ArrayList<>();
            for (String key : input.keySet())
            {
                boolean contained = contains(acceptedFilter, key);
                if (!contained)
                {
                    cache.add(key);
                }
            }

            for (String key : cache)
            {
                input.remove(key);
            }
        }

        // Either the untouched input or the trimmed copy, never null for non-null input.
        return input;
    }
}
