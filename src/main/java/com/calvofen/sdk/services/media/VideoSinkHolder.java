/*
 * Pairs one video sink with the media engine and stream it is attached to, so that pair can be
 * detached later. Its synchronized methods keep these fields consistent with each other.
 */
package com.calvofen.sdk.services.media;

import com.calvofen.android.media.MediaStream;
import com.calvofen.sdk.media.MediaSDK;

import org.webrtc.VideoSink;

/**
 * A renderer and the stream it shows. It equals its own renderer, so the service finds it by sink.
 */
public class VideoSinkHolder {
    private VideoSink sink;
    private MediaSDK media;
    private MediaStream stream;

    public VideoSinkHolder(VideoSink sink) {
        this.sink = sink;
    }

    /**
     * A null stream is ignored, and the fields are stored only when the engine reports a
     * successful attach.
     */
    public synchronized void attach(MediaSDK media, MediaStream stream) {
        if (null == stream) return;
        if (media.attachMediaStream(sink, stream)) {
            this.media = media;
            this.stream = stream;
        }
    }

    /**
     * The fields are cleared even when nothing could be detached.
     */
    public synchronized void unattach(MediaSDK media) {
        if (null != media && null != stream) media.unattachMediaStream(sink, stream);
        this.media = null;
        this.stream = null;
    }

    public boolean hasVideoSink() {
        return null != sink;
    }

    public synchronized void clear() {
        unattach(media);
        // With the sink dropped, hasVideoSink returns false and the hash becomes
        // identityHashCode(null), which is 0.
        sink = null;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (null != other && other == sink);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(sink);
    }
}
