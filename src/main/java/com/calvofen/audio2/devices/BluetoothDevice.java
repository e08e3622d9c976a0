package com.calvofen.audio2.devices;

import com.zalsalin.voice.devicemanagement.devices.AudioDeviceInfo;

/**
 * A Bluetooth headset.
 */
public class BluetoothDevice extends MediaDevice {
    BluetoothDevice(AudioDeviceInfo info) {
        super(info);
    }
}
