package com.zalsalin.voice.devicemanagement.devices;

import android.content.Context;

import com.zalsalin.voice.devicemanagement.NLog;
import com.zalsalin.voice.devicemanagement.common.OsAudioManagerHelper;
import com.zalsalin.voice.devicemanagement.common.OsBluetoothHelper;
import com.zalsalin.voice.devicemanagement.common.OsUsbHelper;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Manager variant for API levels above 31. Almost all behaviour is inherited from
 * AudioDevicesManagerBase, and the overrides here mainly add this class's locking.
 */
public class AudioDevicesManagerAboveApi31 extends AudioDevicesManagerBase
        implements AudioDevicesManagerInterface {

    private final static String TAG = "AudioDevicesManagerAboveApi31";
    private final OsUsbHelper mOsUsbHelper;
    private final OsAudioManagerHelper mOsAudioManagerHelper;
    private final OsBluetoothHelper mOsBluetoothHelper;

    public AudioDevicesManagerAboveApi31(Context context, NLog logger,
                                         OsAudioManagerHelper osAudioManagerHelper,
                                         OsBluetoothHelper osBluetoothHelper,
                                         boolean isTelecommunication,
                                         int phoneShouldUseAudioRoute,
                                         ScheduledExecutorService scheduledExecutorService) {

        // The base constructor runs first and provides mLog, which is used on the following lines.
        super(context, logger, osAudioManagerHelper, osBluetoothHelper,
                isTelecommunication, scheduledExecutorService);

        // The USB helper is created after super() because it needs the logger set up by the base
        // class.
        mOsUsbHelper = new OsUsbHelper(context, mLog);
        mOsAudioManagerHelper = Objects.requireNonNull(osAudioManagerHelper);
        mOsBluetoothHelper = Objects.requireNonNull(osBluetoothHelper);
        mLog.i(TAG, "Creating Audio Device Manager for Api above 31");
        // Enumeration has to come before the fallback device is initialised, so the fallback is
        // chosen from a populated device set.
        enumerateDevices();
        initFallbackDevice(phoneShouldUseAudioRoute);
    }


    /**
     * Start process that observes audio devices change.
     */
    @Override
    public synchronized void startObserving() {
        // This takes the base mutex in addition to the instance monitor. Other code paths that
        // lock in the opposite order would risk a deadlock.
        synchronized (mMutex) {
            super.startObserving();
        }
    }

    /**
     * Stop process that observes audio devices change.
     */
    @Override
    public synchronized void stopObserving() {
        super.stopObserving();

    }

    /**
     * Destroys the manager.
     */
    @Override
    public synchronized void destroy() {
        super.destroy();
    }

    /**
     * Get the list of audio devices which are available.
     *
     * @return audio device list
     */
    @Override
    public List<AudioDeviceInfo> getDevices() {
        // Unlike the lifecycle methods, this and the routing and pause calls below are not
        // synchronized at this level.
        return super.getDevices();
    }

    /**
     * Set preferred audio route according the one of the available audio device.
     *
     * @param audioRoute Audio device type.
     */
    @Override
    public int setAudioRoute(int audioRoute, Runnable success, Runnable failure) {
        return super.setAudioRoute(audioRoute, success, failure);
    }

    /**
     * Pause playback or recording activity.
     */
    @Override
    public void pauseAudio(AudioRouteDirection audioRouteDirection) {
        super.pauseAudio(audioRouteDirection);
    }

    /**
     * Resume playback or recording activity, prepared before pauseAudio
     */
    @Override
    public void resumeAudio(AudioRouteDirection audioRouteDirection) {
        super.resumeAudio(audioRouteDirection);
    }

    @Override
    public String dump(String indent, String prefix) {
        return super.dump(indent, prefix);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    // Intentionally does nothing on this API level.
    private void enumerateDevices(){
    }
}
