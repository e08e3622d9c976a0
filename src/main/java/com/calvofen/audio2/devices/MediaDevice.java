package com.calvofen.audio2.devices;

import com.calvofen.audio2.devices.description.ConnectionState;
import com.calvofen.audio2.devices.description.DeviceType;
import com.zalsalin.voice.devicemanagement.devices.AudioDeviceInfo;
import com.zalsalin.voice.devicemanagement.devices.AudioDevicesManagerInterface;

/**
 * An audio device the platform lists: connected on its side, and connected on the SDK's side while
 * it is the current route.
 */
public class MediaDevice {
    private final AudioDeviceInfo info;
    private final AudioDevicesManagerInterface manager;

    MediaDevice(AudioDeviceInfo info, AudioDevicesManagerInterface manager) {
        this.info = info;
        this.manager = manager;
    }

    public static MediaDevice of(AudioDeviceInfo info, AudioDevicesManagerInterface manager) {
        // Only SCO devices become a BluetoothDevice; every other type stays a plain MediaDevice.
        return info.isTypeBluetoothSco() ? new BluetoothDevice(info, manager) : new MediaDevice(info, manager);
    }

    /**
     * The platform lists one device of each type.
     */
    public String id() {
        // A type of 7 gives the id "7"; two devices of one type share an id.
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
            // Any type not named above is reported as a wired headset.
            default:
                return DeviceType.WIRED_HEADSET;
        }
    }

    /**
     * Read from the device manager's list at the time it is asked.
     */
    public ConnectionState connectionState() {
        for (AudioDeviceInfo device : manager.getDevices()) {
            // Matched by type, so an active device of the same type counts, not just this
            // instance.
            if (device.isActive() && device.type() == info.type()) {
                return ConnectionState.CONNECTED;
            }
        }
        return ConnectionState.DISCONNECTED;
    }

    public ConnectionState platformConnectionState() {
        // Always CONNECTED: a device in the list is taken as connected on the platform side.
        return ConnectionState.CONNECTED;
    }

    public int type() {
        return info.type();
    }

    @Override
    public String toString() {
        // Reads the manager's list again, since connectionState() is worked out on each call.
        return "MediaDevice{" + id() + ", " + name() + ", " + deviceType() + ", " + connectionState() + '}';
    }
}
