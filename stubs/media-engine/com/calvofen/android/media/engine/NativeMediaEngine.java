// Stand-in for the closed native media engine (the libraries behind the native methods of
// com.calvofen.android.media and com.zalsalin): plain Java that does toward the Java code what the
// native engine does. Its Robolectric shadows, listed in robolectric.properties, hand it the calls.
package com.calvofen.android.media.engine;

import com.zalsalin.voice.devicemanagement.devices.AudioDeviceInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One engine per native handle. It keeps what the device manager tells it: the audio devices, the
 * audio mode, stream volumes, route changes and log lines.
 */
public class NativeMediaEngine {
    private static final AtomicLong sNextHandle = new AtomicLong(1);
    private static final Map<Long, NativeMediaEngine> sEngines = new ConcurrentHashMap<>();

    private final long mHandle = sNextHandle.getAndIncrement();
    private volatile AudioDeviceInfo[] mAudioDevices = new AudioDeviceInfo[0];
    private volatile int mAudioMode = -1;
    private final Map<Integer, Float> mStreamVolumes = new ConcurrentHashMap<>();
    private final AtomicInteger mRouteChangesStarted = new AtomicInteger();
    private final AtomicInteger mRouteChangesEnded = new AtomicInteger();
    private final List<String> mLog = new CopyOnWriteArrayList<>();

    public NativeMediaEngine() {
        sEngines.put(mHandle, this);
    }

    static NativeMediaEngine forHandle(long handle) {
        return sEngines.get(handle);
    }

    public long getHandle() {
        return mHandle;
    }

    // DeviceManagerSupport's calls to the engine.

    void onAudioDeviceListChanged(AudioDeviceInfo[] devices) {
        mAudioDevices = devices;
    }

    void onModeChanged(int mode) {
        mAudioMode = mode;
    }

    void onAudioStreamVolumeChanged(float volume, int streamType) {
        mStreamVolumes.put(streamType, volume);
    }

    void onBeforeAudioRouteChanged() {
        mRouteChangesStarted.incrementAndGet();
    }

    void onAfterAudioRouteChanged() {
        mRouteChangesEnded.incrementAndGet();
    }

    void onLog(int logLevel, String tag, String msg) {
        mLog.add(tag + ": " + msg);
    }

    // What the engine was told.

    public AudioDeviceInfo[] getAudioDevices() {
        return mAudioDevices;
    }

    /** The last mode reported, -1 before any. */
    public int getAudioMode() {
        return mAudioMode;
    }

    /** The last volume reported for the stream type, null before any. */
    public Float getStreamVolume(int streamType) {
        return mStreamVolumes.get(streamType);
    }

    public int getRouteChangesStarted() {
        return mRouteChangesStarted.get();
    }

    public int getRouteChangesEnded() {
        return mRouteChangesEnded.get();
    }

    public List<String> getLog() {
        return mLog;
    }
}
