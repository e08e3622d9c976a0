/*
 * Declares a process-wide holder for the media provider that views use to check for media, get the
 * shared EGL context and attach or detach stream video to sinks.
 */
package com.calvofen.sdk.views;

import com.calvofen.android.media.MediaStream;

import org.webrtc.EglBaseInteracts;
import org.webrtc.VideoSink;

public class ViewFactory {

    public static MediaProvider get() {
        return provider;
    }

    /**
     * No null check is made, so passing null clears the provider, and a later get() returns null.
     */
    public static void set(MediaProvider _provider) {
        provider = _provider;
    }

    //provider of media
    private static MediaProvider provider;

    /**
     * attachMediaStream reports success as a boolean, and unAttachMediaStream takes only the sink,
     * so a caller detaches by the sink it attached.
     */
    public interface MediaProvider {

        boolean hasMedia();

        EglBaseInteracts.Context getEglContext();

        boolean attachMediaStream(MediaStream stream, VideoSink sink);

        void unAttachMediaStream(VideoSink sink);

        boolean isLocalFrontFacingCameraStream(MediaStream mediaStream);
    }
}
