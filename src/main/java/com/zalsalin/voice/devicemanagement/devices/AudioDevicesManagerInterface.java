package com.zalsalin.voice.devicemanagement.devices;

import com.zalsalin.voice.devicemanagement.common.Observer;

import java.util.List;

/**
 * Provides interface to detect and configure I/O audio.
 * It takes care of selecting audio i/o devices, routing audio to them,
 * and keeping an internal state reflecting which audio device is selected.
 */
@SuppressWarnings({"checkstyle:DesignForExtension", "checkstyle:FinalClass", "checkstyle:HideUtilityClassConstructor", "checkstyle:HiddenField"})
public interface AudioDevicesManagerInterface {

    /**
     * Start observing for audio device changes. (connect/disconnect of i/o audio)
     */
    void startObserving();

    /**
     * Stop observing audio changes.
     */
    void stopObserving();
    /**
     * Clean up any resources used.
     */
    void destroy();
    // Returns the current list of audio devices that can be chosen for setAudioRoute.
    List<AudioDeviceInfo> getDevices();
    /**
     * Add observer callback for list of audio i/o devices.
     * @param token - arbitrary pointer.
     * @param observer - device-changes callback
     */
    void addObserver(final Object token, final Observer<List<AudioDeviceInfo>> observer);

    /**
     * Remove observer callback for device changes.
     * @param token arbitrary pointer to remove.
     */
    void removeObserver(Object token);

    /**
     * set which audio path to use.
     * A device list for device to chose is received by calling {@link AudioDevicesManagerInterface#getDevices()}
     * @param audioDeviceId - Audio device id.
     * @param onSuccess callback
     * @param onFailure callback
     * @return - route result.
     */
    int setAudioRoute(final int audioDeviceId, final Runnable onSuccess, final Runnable onFailure);

    /**
     * Stop audio device.
     * @param audioRouteDirection The direction of setting audio route.
     */
    void pauseAudio(AudioRouteDirection audioRouteDirection);

    /**
     * Start audio device.
     * @param audioRouteDirection The direction of setting audio route.
     */
    void resumeAudio(AudioRouteDirection audioRouteDirection);

    // Returns the id of the device used as fallback.
    int getFallbackDevice();
    // Sets the fallback device by id; the boolean reports whether it was accepted.
    boolean setFallbackDevice(int deviceId);

    // Text dump of the state; indentTabs prefixes each line and tabSpace is added for each nested
    // level.
    String dump(final String indentTabs, final String tabSpace);
    @Override
    String toString();
}
