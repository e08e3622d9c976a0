// Stand-in for the native side of com.zalsalin's DeviceManagerSupport: a Robolectric shadow of its
// native methods that hands each call to the NativeMediaEngine of the object's native handle.
package com.calvofen.android.media.engine;

import com.zalsalin.voice.devicemanagement.DeviceManagerSupport;
import com.zalsalin.voice.devicemanagement.devices.AudioDeviceInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(DeviceManagerSupport.class)
public class ShadowDeviceManagerSupport {
    @RealObject
    private DeviceManagerSupport mRealObject;

    private NativeMediaEngine engine() {
        long handle = ReflectionHelpers.getField(mRealObject, "mNativeHandle");
        return NativeMediaEngine.forHandle(handle);
    }

    @Implementation
    protected void nativeOnAudioDeviceListChanged(AudioDeviceInfo[] devices) {
        engine().onAudioDeviceListChanged(devices);
    }

    @Implementation
    protected void nativeOnModeChanged(int mode) {
        engine().onModeChanged(mode);
    }

    @Implementation
    protected void nativeOnAudioStreamVolumeChanged(float volume, int streamType) {
        engine().onAudioStreamVolumeChanged(volume, streamType);
    }

    @Implementation
    protected void nativeOnBeforeAudioRouteChanged() {
        engine().onBeforeAudioRouteChanged();
    }

    @Implementation
    protected void nativeOnAfterAudioRouteChanged() {
        engine().onAfterAudioRouteChanged();
    }

    @Implementation
    protected void nativeOnLog(int logLevel, String tagName, String msg) {
        engine().onLog(logLevel, tagName, msg);
    }
}
