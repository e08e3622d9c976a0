// Stand-in for the native side of com.calvofen.android.media.MediaStream, AudioTrack and VideoTrack:
// a stream's label and tracks come from the engine by reference.
package com.calvofen.android.media.engine;

import com.calvofen.android.media.MediaStream;
import com.calvofen.android.media.stream.AudioTrack;
import com.calvofen.android.media.stream.VideoTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(MediaStream.class)
public class ShadowMediaStream {
    @Implementation
    protected static String nativeGetLabel(long ref) {
        return NativeMediaEngine.label(ref);
    }

    @Implementation
    protected static long[] nativeGetAudioTracks(long ref) {
        return NativeMediaEngine.audioTracks(ref);
    }

    @Implementation
    protected static long[] nativeGetVideoTracks(long ref) {
        return NativeMediaEngine.videoTracks(ref);
    }

    @Implements(AudioTrack.class)
    public static class ShadowStreamAudioTrack {
        @RealObject
        private AudioTrack mRealObject;

        @Implementation
        protected void nativeInitAudioTrack(long track) {
            mRealObject.id("audio-" + track);
        }
    }

    @Implements(VideoTrack.class)
    public static class ShadowStreamVideoTrack {
        @RealObject
        private VideoTrack mRealObject;

        @Implementation
        protected void nativeInitVideoTrack(long track) {
            mRealObject.id("video-" + track);
        }
    }
}
