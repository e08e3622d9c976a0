package com.calvofen.audio2;

import android.content.Context;
import android.util.Log;

import com.calvofen.audio.listeners.IAudioRouteListener;
import com.calvofen.audio.utils.__Call;
import com.calvofen.audio2.devices.MediaDevice;
import com.calvofen.audio2.devices.description.ConnectionState;
import com.calvofen.promise.Promise;
import com.zalsalin.voice.devicemanagement.NLog;
import com.zalsalin.voice.devicemanagement.common.OsAudioManagerHelper;
import com.zalsalin.voice.devicemanagement.common.OsBluetoothHelper;
import com.zalsalin.voice.devicemanagement.devices.AudioDeviceInfo;
import com.zalsalin.voice.devicemanagement.devices.AudioDevicesManagerApi23To30;
import com.zalsalin.voice.devicemanagement.devices.AudioDevicesManagerInterface;
import com.zalsalin.voice.devicemanagement.devices.AudioRouteDirection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The SDK's audio devices, through the device management library: the list it keeps, the route it
 * sets, and each change of the list handed to the listener given here.
 */
public class AudioDeviceManager {
    private final AudioDevicesManagerInterface manager;
    /**
     * Private key the observer is added under, held for this instance's life.
     */
    private final Object token = new Object();
    private IAudioRouteListener routeListener;

    public AudioDeviceManager(Context context, __Call<Promise<List<MediaDevice>>> onDevicesChanged) {
        // Levels at or below NLog.LOG_ERROR log as errors, LOG_WARNING as warnings, every other
        // level as debug.
        NLog log = new NLog((level, tag, msg) -> Log.println(
                level <= NLog.LOG_ERROR ? Log.ERROR : level == NLog.LOG_WARNING ? Log.WARN : Log.DEBUG, tag, msg));
        // One thread shared by the Bluetooth helper and the manager, so their scheduled work never
        // runs at once.
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        manager = new AudioDevicesManagerApi23To30(context, log, new OsAudioManagerHelper(context, log),
                new OsBluetoothHelper(context, executor, log), false, 0, executor);
        // Each list is handed over as an already resolved promise; the listener must start it,
        // with then and execute or error, to read the list.
        manager.addObserver(token, devices -> onDevicesChanged.apply(Promise.resolve(toMediaDevices(devices))));
        manager.startObserving();
    }

    /**
     * Told each time a connection changes the route.
     */
    public void setAudioRouteListener(IAudioRouteListener listener) {
        this.routeListener = listener;
    }

    public Promise<List<MediaDevice>> enumerateDevices() {
        // The list is read when the promise is started, not when this method is called.
        return new Promise<>(solver -> solver.resolve(toMediaDevices(manager.getDevices())));
    }

    /**
     * The device of the current route.
     */
    public Promise<MediaDevice> current() {
        return new Promise<>(solver -> {
            MediaDevice current = null;
            // When more than one device is active, the last in the list wins; null when none is.
            for (AudioDeviceInfo device : manager.getDevices()) {
                if (device.isActive()) {
                    current = MediaDevice.of(device, manager);
                }
            }
            solver.resolve(current);
        });
    }

    /**
     * Routes the audio to the device, taking the route back if it was released; true when the
     * device is the route then.
     */
    public Promise<Boolean> connect(MediaDevice device) {
        return new Promise<>(solver -> {
            // Resumed first, so a route paused by disconnect() is taken back before the new one is
            // set.
            manager.resumeAudio(AudioRouteDirection.INPUT_AND_OUTPUT);
            manager.setAudioRoute(device.type(), null, () -> {
                // The listener is read when the callback runs, so one set after connect() is the
                // one told.
                if (null != routeListener) routeListener.onAudioRouteChanged();
            });
            // Whether the device is active in the manager's list right after the request.
            solver.resolve(isCurrent(device));
        });
    }

    /**
     * Releases the route when it is the device's; false when it is not.
     */
    public Promise<Boolean> disconnect(MediaDevice device) {
        return new Promise<>(solver -> {
            // Only the current device pauses the audio; disconnecting another changes nothing and
            // gives false.
            boolean current = isCurrent(device);
            if (current) {
                manager.pauseAudio(AudioRouteDirection.INPUT_AND_OUTPUT);
            }
            solver.resolve(current);
        });
    }

    private boolean isCurrent(MediaDevice device) {
        // Asks the manager's list now, not the state the device had when it was listed.
        return ConnectionState.CONNECTED == device.connectionState();
    }

    private List<MediaDevice> toMediaDevices(List<AudioDeviceInfo> devices) {
        List<MediaDevice> mediaDevices = new ArrayList<>();
        for (AudioDeviceInfo device : devices) {
            mediaDevices.add(MediaDevice.of(device, manager));
        }
        return mediaDevices;
    }
}
