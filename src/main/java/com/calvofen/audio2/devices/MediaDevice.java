package com.calvofen.audio2.devices;

import com.calvofen.audio2.devices.description.ConnectionState;
import com.calvofen.audio2.devices.description.DeviceType;
import com.zalsalin.voice.devicemanagement.devices.AudioDeviceInfo;

/**
 * An audio device the platform lists: connected on its side, and connected on the SDK's side while
 * it is the current route.
 */
public class MediaDevice {
    private final AudioDeviceInfo info;

    MediaDevice(AudioDeviceInfo info) {
        this.info = info;
    }

    public static MediaDevice of(AudioDeviceInfo info) {
        return info.isTypeBluetoothSco() ? new BluetoothDevice(info) : new MediaDevice(info);
    }

    /**
     * The platform lists one device of each type.
     */
    public String id() {
        return String.valueOf(info.type());
    }

    public String name() {
        return info.name();
    }

    public DeviceType deviceType() {
        switch (info.type()) {
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                return DeviceType.INTERNAL_SPEAKER;
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                return DeviceType.EXTERNAL_SPEAKER;
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                return DeviceType.BLUETOOTH;
            default:
                return DeviceType.WIRED_HEADSET;
        }
    }

    public ConnectionState connectionState() {
        return info.isActive() ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }

    public ConnectionState platformConnectionState() {
        return ConnectionState.CONNECTED;
    }

    public int type() {
        return info.type();
    }

    @Override
    public String toString() {
        return "MediaDevice{" + id() + ", " + name() + ", " + deviceType() + ", " + connectionState() + '}';
    }
}
