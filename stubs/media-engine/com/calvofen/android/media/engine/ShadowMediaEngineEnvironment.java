// Stand-in for the native side of com.calvofen.android.media.MediaEngineEnvironment: the shared
// resources go to the engine of the environment's native wrapper.
package com.calvofen.android.media.engine;

import android.content.Context;

import com.calvofen.android.media.MediaEngineEnvironment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.audio.AudioDeviceModule;

@Implements(MediaEngineEnvironment.class)
public class ShadowMediaEngineEnvironment {
    @RealObject
    private MediaEngineEnvironment mRealObject;

    @Implementation
    protected boolean initializeSharedResources(Context context, VideoEncoderFactory encoders, VideoDecoderFactory decoders,
                                                AudioDeviceModule audioDeviceModule, String logFilepath, boolean debug) {
        ShadowMediaEngineNativeWrapper.engineOf(mRealObject.getNativeWrapper()).initializeSharedResources(context, audioDeviceModule, logFilepath);
        return true;
    }
}
