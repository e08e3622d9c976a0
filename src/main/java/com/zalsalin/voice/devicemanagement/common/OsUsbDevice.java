/*
 * Immutable snapshot of one USB audio device, as built by the USB helpers: the product name, the
 * USB vendor and product ids, and the system's input and output AudioDeviceInfo. The id getters
 * turn a missing AudioDeviceInfo into 0, so callers can compare ids without null checks.
 */
package com.zalsalin.voice.devicemanagement.common;

import android.media.AudioDeviceInfo;

import com.zalsalin.voice.devicemanagement.utils.Utils;

/**
 * A USB audio device: its name and USB ids, and the system's input and output devices for it,
 * either of which may be null (an id of 0).
 */
public final class OsUsbDevice {
    private final String mProductName;
    /**
     * Null when the system lists no USB source, and in snapshots built from the USB manager's
     * device list alone.
     */
    private final AudioDeviceInfo mInputDevice;
    private final AudioDeviceInfo mOutputDevice;
    /**
     * 0 when no matching USB manager device was found.
     */
    private final int mVendorId;
    private final int mProductId;

    public OsUsbDevice(String productName, AudioDeviceInfo inputDevice, AudioDeviceInfo outputDevice,
                       int vendorId, int productId) {
        mProductName = productName;
        mInputDevice = inputDevice;
        mOutputDevice = outputDevice;
        mVendorId = vendorId;
        mProductId = productId;
    }

    public String getProductName() {
        return mProductName;
    }

    /**
     * Returns the system audio device id, not a USB id; 0 stands for no device.
     */
    public int getInputId() {
        return mInputDevice == null ? 0 : mInputDevice.getId();
    }

    public int getOutputId() {
        return mOutputDevice == null ? 0 : mOutputDevice.getId();
    }

    public int getVendorId() {
        return mVendorId;
    }

    public int getProductId() {
        return mProductId;
    }

    public AudioDeviceInfo getInputDevice() {
        return mInputDevice;
    }

    public AudioDeviceInfo getOutputDevice() {
        return mOutputDevice;
    }

    @Override
    public String toString() {
        // Audio devices are printed through Utils rather than with their own toString.
        return "OsUsbDevice{" +
                "mProductName='" + mProductName + '\'' +
                ", mVendorId=" + mVendorId +
                ", mProductId=" + mProductId +
                ", mInputDevice=" + Utils.printAudioDeviceInfo(mInputDevice) +
                ", mOutputDevice=" + Utils.printAudioDeviceInfo(mOutputDevice) +
                '}';
    }
}
