/*
 * Copies every media codec the platform lists into plain objects, covering encoders and decoders
 * alike, with each codec's name, direction and supported MIME types.
 */
package com.calvofen.sdk.services.telemetry.codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.List;

/**
 * A media codec of the device.
 */
public class Codec {
    public final String name;
    public final boolean encoder;
    public final String[] types;

    private Codec(MediaCodecInfo info) {
        name = info.getName();
        encoder = info.isEncoder();
        types = info.getSupportedTypes();
    }

    public static List<Codec> list() {
        List<Codec> codecs = new ArrayList<>();
        // ALL_CODECS also takes in codecs that the regular list leaves out, and each call to
        // list() builds a fresh list from the platform.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            codecs.add(new Codec(info));
        }
        return codecs;
    }
}
