/*
 * Holds the "type" strings that select each stats subclass in AbstractStats's Jackson mapping, as
 * used when parsing stats entries.
 */
package com.calvofen.stats;

public abstract class StatsBuilderConstants {
    public static final String TRANSPORT = "transport";
    public static final String MEDIA_SOURCE = "media-source";
    /**
     * The constant is named for media streams, but its value is "track", so entries typed "track"
     * map to RTCMediaStreamTrackStats.
     */
    public static final String MEDIASTREAM = "track";
    public static final String PEERCONNECTION = "peer-connection";
    public static final String OUTBOUNDRTP = "outbound-rtp";
    public static final String INBOUNDRTP = "inbound-rtp";
    /**
     * Distinct from MEDIASTREAM: "stream" entries map to RTCStreamStats.
     */
    public static final String STREAM = "stream";
    public static final String CODEC = "codec";
    public static final String CERTIFICATE = "certificate";
    public static final String LOCAL_CANDIDATE = "local-candidate";
    public static final String REMOTE_CANDIDATE = "remote-candidate";
    public static final String CANDIDATE_PAIR = "candidate-pair";
    public static final String REMOTE_INBOUNDRTP = "remote-inbound-rtp";
}
