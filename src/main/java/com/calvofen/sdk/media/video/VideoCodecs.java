/*
 * Maps each codec choice to its name string; DEFAULT carries the same string as H264.
 */
package com.calvofen.sdk.media.video;

public enum VideoCodecs {
    DEFAULT("H264"),
    VP8("VP8"),
    H264("H264"),
    NONE("NONE");

    public final String codec;

    VideoCodecs(String codec){
        this.codec = codec;
    }
}
