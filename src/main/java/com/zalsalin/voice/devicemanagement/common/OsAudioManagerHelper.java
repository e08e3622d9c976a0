/*
 * Reports the wired headset's plug state from AudioManager's device list on API 23 and later, on
 * top of the speakerphone support in the base class. getWiredHeadsetPlugState scans the full
 * device list. observeWiredHeadsetPlugState registers an AudioDeviceCallback per owner that scans
 * only the devices added or removed. Both paths share toWiredHeadsetPlugState, which picks the
 * wired sink and its source if one is listed. Callbacks are kept by owner so stopObserve can
 * unregister them along with the base class's receivers.
 */
package com.zalsalin.voice.devicemanagement.common;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.zalsalin.voice.devicemanagement.NLog;
import com.zalsalin.voice.devicemanagement.utils.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

/**
 * API 23 and up: devices and the wired headset come from the audio manager's device list and its
 * device callbacks.
 */
public class OsAudioManagerHelper extends OsAudioManagerHelperBase {
    private static final String TAG = "OsAudioManagerHelper";

    /**
     * Keyed by owner so stopObserve can find the callback to unregister; observing again with the
     * same owner overwrites the entry.
     */
    private final Map<Object, AudioDeviceCallback> mWiredHeadsetCallbacks = new HashMap<>();

    public OsAudioManagerHelper(Context context, NLog log) {
        super(context, log);
    }

    public AudioDeviceInfo[] getDevices() {
        return mAudioManager.getDevices(AudioManager.GET_DEVICES_ALL);
    }

    /**
     * Null when no wired headset or headphones are listed.
     */
    public WiredHeadsetPlugState getWiredHeadsetPlugState() {
        // Passes true because any device in the current list is plugged in.
        return toWiredHeadsetPlugState(getDevices(), true);
    }

    public synchronized void observeWiredHeadsetPlugState(Object owner, Observer<WiredHeadsetPlugState> observer,
                                                          ScheduledExecutorService executor) {
        AudioDeviceCallback callback = new AudioDeviceCallback() {
            @Override
            public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                // Added devices are reported as plugged and removed ones as unplugged. A batch
                // without a wired sink yields null and is dropped in onEvent.
                onEvent(toWiredHeadsetPlugState(addedDevices, true));
            }

            @Override
            public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                onEvent(toWiredHeadsetPlugState(removedDevices, false));
            }

            private void onEvent(WiredHeadsetPlugState state) {
                if (state != null) {
                    executor.execute(Task.create(TAG + ": wired headset", () -> observer.onEvent(state)));
                }
            }
        };
        mWiredHeadsetCallbacks.put(owner, callback);
        // A null handler makes the system deliver callbacks on the main looper; the callback only
        // hands work to the executor.
        mAudioManager.registerAudioDeviceCallback(callback, null);
    }

    @Override
    public synchronized void stopObserve(Object owner) {
        // The base class's receivers are dropped first, then this owner's device callback; an
        // owner without a callback is skipped.
        super.stopObserve(owner);
        AudioDeviceCallback callback = mWiredHeadsetCallbacks.remove(owner);
        if (callback != null) {
            mAudioManager.unregisterAudioDeviceCallback(callback);
        }
    }

    private static WiredHeadsetPlugState toWiredHeadsetPlugState(AudioDeviceInfo[] devices, boolean isPlugged) {
        AudioDeviceInfo sink = null;
        AudioDeviceInfo source = null;
        // When several wired devices match, the last sink and the last source in the array win.
        for (AudioDeviceInfo device : devices) {
            if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                    || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                if (device.isSink()) {
                    sink = device;
                } else {
                    source = device;
                }
            }
        }
        // Without an output side there is nothing to report, even if a wired microphone was
        // listed.
        if (sink == null) {
            return null;
        }
        try {
            // A sink alone uses the two-argument parse. A ParseException from either form becomes
            // null, so callers treat it like no headset.
            return source == null ? WiredHeadsetPlugState.parse(sink, isPlugged)
                    : WiredHeadsetPlugState.parse(sink, source, isPlugged);
        } catch (ParseException e) {
            return null;
        }
    }
}
