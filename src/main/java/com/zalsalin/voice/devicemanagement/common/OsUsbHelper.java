/*
 * Finds the USB audio device through AudioManager on API 23 and later. It then takes the vendor
 * and product ids from the USB manager device whose product name matches. getUsbDevice builds a
 * fresh OsUsbDevice from the current device list on each call. observeUsbDeviceState registers one
 * AudioDeviceCallback per owner. Whenever a change involves a USB device, that callback rebuilds
 * the snapshot on the executor and passes it to the observer, or null when none remains. These
 * callbacks take the place of the superclass's attach and detach broadcasts, and stopObserve
 * unregisters them by owner.
 */
package com.zalsalin.voice.devicemanagement.common;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.zalsalin.voice.devicemanagement.NLog;
import com.zalsalin.voice.devicemanagement.utils.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

/**
 * API 23 and up: the USB audio device comes from the audio manager's device list and its device
 * callbacks; its USB ids from the USB manager's device of the same name.
 */
public class OsUsbHelper extends OsUsbHelperPreApi23 {
    private static final String TAG = "OsUsbHelper";

    private final AudioManager mAudioManager;
    /**
     * Keyed by owner and guarded by this object's lock.
     */
    private final Map<Object, AudioDeviceCallback> mCallbacks = new HashMap<>();

    public OsUsbHelper(Context context, NLog log) {
        super(context, log);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public OsUsbDevice getUsbDevice() {
        AudioDeviceInfo input = null;
        AudioDeviceInfo output = null;
        for (AudioDeviceInfo device : mAudioManager.getDevices(AudioManager.GET_DEVICES_ALL)) {
            if (isUsb(device)) {
                // With several USB devices listed, the last sink becomes the output and the last
                // source the input.
                if (device.isSink()) {
                    output = device;
                } else {
                    input = device;
                }
            }
        }
        if (input == null && output == null) {
            return null;
        }
        // The output's name is preferred. String.valueOf turns a null name into the text "null",
        // so the lookup and the snapshot always get a string.
        String name = String.valueOf((output != null ? output : input).getProductName());
        // Zero ids below mean no attached USB device with an audio interface had this product
        // name.
        UsbDevice usbDevice = findUsbAudioDevice(name);
        return new OsUsbDevice(name, input, output,
                usbDevice == null ? 0 : usbDevice.getVendorId(),
                usbDevice == null ? 0 : usbDevice.getProductId());
    }

    @Override
    public synchronized void observeUsbDeviceState(Object owner, Observer<OsUsbDevice> observer, ScheduledExecutorService executor) {
        AudioDeviceCallback callback = new AudioDeviceCallback() {
            @Override
            public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                onChanged(addedDevices);
            }

            @Override
            public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                onChanged(removedDevices);
            }

            private void onChanged(AudioDeviceInfo[] devices) {
                for (AudioDeviceInfo device : devices) {
                    if (isUsb(device)) {
                        // The snapshot is taken when the task runs, from the full device list
                        // rather than from the changed devices. One task per batch is enough,
                        // hence the return.
                        executor.execute(Task.create(TAG + ": USB device", () -> observer.onEvent(getUsbDevice())));
                        return;
                    }
                }
            }
        };
        mCallbacks.put(owner, callback);
        // A null handler makes the system deliver the callbacks on the main looper.
        mAudioManager.registerAudioDeviceCallback(callback, null);
    }

    @Override
    public synchronized void stopObserve(Object owner) {
        // Does not call super, since this class never registers the superclass's broadcast
        // receivers.
        AudioDeviceCallback callback = mCallbacks.remove(owner);
        if (callback != null) {
            mAudioManager.unregisterAudioDeviceCallback(callback);
        }
    }

    private static boolean isUsb(AudioDeviceInfo device) {
        // Both plain USB devices and USB headsets count.
        return device.getType() == AudioDeviceInfo.TYPE_USB_DEVICE || device.getType() == AudioDeviceInfo.TYPE_USB_HEADSET;
    }
}
