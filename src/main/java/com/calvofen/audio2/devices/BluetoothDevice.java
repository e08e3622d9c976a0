/*
 * Built by MediaDevice.of for Bluetooth SCO entries; the package-private constructor keeps outside
 * code from making one directly.
 */
package com.calvofen.audio2.devices;

import com.zalsalin.voice.devicemanagement.devices.AudioDeviceInfo;
import com.zalsalin.voice.devicemanagement.devices.AudioDevicesManagerInterface;

/**
 * A Bluetooth headset.
 */
public class BluetoothDevice extends MediaDevice {
    BluetoothDevice(AudioDeviceInfo info, AudioDevicesManagerInterface manager) {
        super(info, manager);
    }
}
