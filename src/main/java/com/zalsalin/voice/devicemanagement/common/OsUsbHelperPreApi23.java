package com.zalsalin.voice.devicemanagement.common;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.zalsalin.voice.devicemanagement.NLog;

import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Before API 23: the USB audio device is found among the USB manager's devices, and followed
 * through the attach and detach broadcasts.
 */
public class OsUsbHelperPreApi23 {
    protected final Context mContext;
    protected final NLog mLog;
    private final UsbManager mUsbManager;
    /**
     * Owners are scoped to this helper's own IntentReceivers.
     */
    private final IntentReceivers mIntentReceivers;

    public OsUsbHelperPreApi23(Context context, NLog log) {
        mContext = Objects.requireNonNull(context);
        mLog = Objects.requireNonNull(log);
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        mIntentReceivers = new IntentReceivers(context);
    }

    /**
     * Null when no USB audio device is attached.
     */
    public OsUsbDevice getUsbDevice() {
        UsbDevice usbDevice = findUsbAudioDevice(null);
        // No AudioDeviceInfo exists here, so input and output are null and their ids read 0.
        return usbDevice == null ? null
                : new OsUsbDevice(String.valueOf(usbDevice.getProductName()), null, null,
                usbDevice.getVendorId(), usbDevice.getProductId());
    }

    /**
     * The observer gets the device after each change, or null once it is gone.
     */
    public void observeUsbDeviceState(Object owner, Observer<OsUsbDevice> observer, ScheduledExecutorService executor) {
        // One listener for both actions: the intent is ignored and the list is scanned again, so
        // the observer gets the current device or null, not the one in the broadcast.
        IntentReceivers.OnIntentReceivedListener listener = (intent, isInitialStickyBroadcast) -> observer.onEvent(getUsbDevice());
        mIntentReceivers.register(owner, UsbManager.ACTION_USB_DEVICE_ATTACHED, listener, executor);
        // Both receivers sit under the same owner, so one stopObserve removes both.
        mIntentReceivers.register(owner, UsbManager.ACTION_USB_DEVICE_DETACHED, listener, executor);
    }

    public void stopObserve(Object owner) {
        mIntentReceivers.unregister(owner);
    }

    public String dump(String indent, String indentOffset) {
        // Scans the attached devices again on every call.
        return indent + "UsbDevice: " + getUsbDevice() + "\n";
    }

    /**
     * An attached device with an audio interface, with the given product name unless it is null.
     */
    protected UsbDevice findUsbAudioDevice(String productName) {
        for (UsbDevice usbDevice : mUsbManager.getDeviceList().values()) {
            // The first device, in getDeviceList order, with any audio-class interface wins. A
            // device without a product name never matches a given name.
            for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
                if (usbDevice.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO
                        && (productName == null || productName.equals(usbDevice.getProductName()))) {
                    return usbDevice;
                }
            }
        }
        return null;
    }
}
