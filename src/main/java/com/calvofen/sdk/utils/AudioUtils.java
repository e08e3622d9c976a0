package com.calvofen.sdk.utils;

import com.calvofen.audio2.devices.MediaDevice;
import com.calvofen.audio2.devices.description.ConnectionState;
import com.calvofen.audio2.devices.description.DeviceType;
import com.calvofen.sdk.media.audio.SoundManager;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.audio.LocalAudio;

import java.util.List;

/**
 * Automatic audio routing while in a conference.
 */
public final class AudioUtils {

    private AudioUtils() {
    }

    /**
     * Connects a connected headset of the list, else the chosen device, while a conference is on;
     * outside one the routing is left alone.
     */
    public static void tryConnectFirst(ConferenceService conference, SoundManager soundManager,
                                       List<MediaDevice> devices, MediaDevice entry) {
        // A connected wired or Bluetooth headset wins over the device passed in.
        MediaDevice headset = Map.find(devices, it -> (DeviceType.WIRED_HEADSET.equals(it.deviceType())
                || DeviceType.BLUETOOTH.equals(it.deviceType()))
                && ConnectionState.CONNECTED.equals(it.platformConnectionState()));
        if (null != headset) entry = headset;
        // Nothing is routed outside a conference, even when a headset was found.
        if (null == entry || null == conference || !conference.isInConference()) return;
        // Connection errors are only printed; the caller is not told.
        soundManager.connect(entry).error(Throwable::printStackTrace);
    }

    /**
     * Connects the speaker that the default speaker mode prefers, else the internal one.
     */
    public static void checkDevicesToConnectOnConference(ConferenceService conference, LocalAudio local) {
        // Default speaker mode asks for the external speaker. The internal one is used when the
        // list has no preferred device.
        DeviceType preferred = local.isDefaultSpeakerMode() ? DeviceType.EXTERNAL_SPEAKER : DeviceType.INTERNAL_SPEAKER;
        local.enumerateDevices().then(devices -> {
            MediaDevice entry = Map.find(devices, it -> preferred.equals(it.deviceType()));
            if (null == entry) entry = Map.find(devices, it -> DeviceType.INTERNAL_SPEAKER.equals(it.deviceType()));
            tryConnectFirst(conference, local.getSoundManager(), devices, entry);
        }).error(Throwable::printStackTrace);
    }
}
