/*
 * Wraps a native stream reference: the label and track lists are read from the engine through
 * static native calls each time they are asked for, while a label set here takes precedence.
 * Equality and hash ignore the reference and the label, so wrappers of different native streams
 * for the same peer and type collide in sets and maps.
 */
package com.calvofen.android.media;

import com.calvofen.android.media.stream.AudioTrack;
import com.calvofen.android.media.stream.MediaStreamType;
import com.calvofen.android.media.stream.VideoTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A participant's stream in the native engine, known by its reference; a reference of 0 is a
 * stream with no native side. Two streams are equal when they are of the same peer and type.
 */
public class MediaStream {
    private final String peerId;
    private final long ref;
    private final MediaStreamType type;
    private String label;

    public MediaStream(String peerId, long ref) {
        // Streams built without a type are Camera streams, so they equal any other Camera stream
        // of the same peer.
        this(peerId, ref, MediaStreamType.Camera);
    }

    public MediaStream(String peerId, long ref, MediaStreamType type) {
        this.peerId = peerId;
        this.ref = ref;
        this.type = type;
    }

    public String peerId() {
        return peerId;
    }

    /**
     * The label set here, else the engine's.
     */
    public String label() {
        // Order matters: a set label wins even on a stream with no native side, and with ref 0 and
        // no label the result is null without asking the engine.
        return null != label || 0 == ref ? label : nativeGetLabel(ref);
    }

    public void label(String label) {
        this.label = label;
    }

    public MediaStreamType getType() {
        return type;
    }

    public List<AudioTrack> audioTracks() {
        List<AudioTrack> tracks = new ArrayList<>();
        // Each call builds a fresh list from the engine; a stream with no native side gives an
        // empty one.
        if (0 != ref) {
            for (long track : nativeGetAudioTracks(ref)) {
                tracks.add(new AudioTrack(track));
            }
        }
        return tracks;
    }

    public List<VideoTrack> videoTracks() {
        List<VideoTrack> tracks = new ArrayList<>();
        if (0 != ref) {
            for (long track : nativeGetVideoTracks(ref)) {
                tracks.add(new VideoTrack(track));
            }
        }
        return tracks;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof MediaStream)) {
            return false;
        }
        MediaStream stream = (MediaStream) other;
        return Objects.equals(peerId(), stream.peerId()) && getType() == stream.getType();
    }

    @Override
    public int hashCode() {
        return Objects.hash(peerId(), getType());
    }

    @Override
    public String toString() {
        return "MediaStream{peerId=" + peerId() + ", type=" + getType() + ", label=" + label() + '}';
    }

    private static native String nativeGetLabel(long ref);

    private static native long[] nativeGetAudioTracks(long ref);

    private static native long[] nativeGetVideoTracks(long ref);
}
