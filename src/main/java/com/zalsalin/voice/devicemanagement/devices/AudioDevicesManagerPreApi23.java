/*
 * Builds the audio device model without an OS device list. enumerateDevices creates the built-in
 * earpiece and speaker from inherited no-argument factories only if they are absent. It clears the
 * external device fields and feeds the current USB and wired-headset states to their handlers, but
 * it does not query Bluetooth. Bluetooth arrives only through observation: a connection-state
 * callback and a headset-proxy callback, both registered only when permission is held. The proxy
 * callback selects the last connected headset and publishes the new list outside mMutex. The
 * constructor order and the delegating overrides match the API 23 to 30 manager.
 */
package com.zalsalin.voice.devicemanagement.devices;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;

import com.zalsalin.voice.devicemanagement.NLog;
import com.zalsalin.voice.devicemanagement.common.OsAudioManagerHelperPreApi23;
import com.zalsalin.voice.devicemanagement.common.OsBluetoothHelperPreApi23;
import com.zalsalin.voice.devicemanagement.common.OsUsbDevice;
import com.zalsalin.voice.devicemanagement.common.OsUsbHelperPreApi23;
import com.zalsalin.voice.devicemanagement.common.WiredHeadsetPlugState;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;

@SuppressWarnings({"checkstyle:DesignForExtension", "checkstyle:FinalClass", "checkstyle:HideUtilityClassConstructor"})
public class AudioDevicesManagerPreApi23 extends AudioDevicesManagerBase implements AudioDevicesManagerInterface {
    private static final String TAG = "AudioDevManPreApi23";

    // Built in the constructor from the context and mLog. The other two helpers are injected and
    // also passed to the base constructor.
    private final OsUsbHelperPreApi23 mOsUsbHelper;
    private final OsAudioManagerHelperPreApi23 mOsAudioManagerHelperPreApi23;
    private final OsBluetoothHelperPreApi23 mOsBluetoothHelperPreApi23;

    // fallbackDeviceId is applied through initFallbackDevice after enumeration, then the current
    // device and the list are set.
    public AudioDevicesManagerPreApi23(final Context context,
                                       final NLog logger,
                                       final OsAudioManagerHelperPreApi23 helper,
                                       final OsBluetoothHelperPreApi23 btHelper,
                                       final boolean isLegacyHwaecE20630,
                                       final int fallbackDeviceId,
                                       final ScheduledExecutorService executor) {
        super(context, logger, helper, btHelper, isLegacyHwaecE20630, executor);
        mOsUsbHelper = new OsUsbHelperPreApi23(context, mLog);
        mOsAudioManagerHelperPreApi23 = Objects.requireNonNull(helper);
        mOsBluetoothHelperPreApi23 = Objects.requireNonNull(btHelper);
        mLog.i(TAG, "Creating Audio Device Manager for Api pre 23");

        enumerateDevices();

        initFallbackDevice(fallbackDeviceId);
        setCurrentDevice();
        updateDeviceList();
    }

    // Unlike the API 23 to 30 version, existing built-ins are kept, the factories take no OS
    // device, and no Bluetooth probe runs here.
    private void enumerateDevices() {
        if (Objects.isNull(mBuiltInEarpieceDevice)) {
            mBuiltInEarpieceDevice = createBuiltInEarpiece();
        }
        if (Objects.isNull(mBuiltInSpeakerDevice)) {
            mBuiltInSpeakerDevice = createBuiltInSpeaker();
        }
        mWiredHeadsetDevice = null;
        mWiredHeadphonesDevice = null;
        mBluetoothHeadsetDevice = null;

        // Both probes pass null straight to their handlers. Null only changes the log text.
        final OsUsbDevice usbDevice = mOsUsbHelper.getUsbDevice();
        mLog.d(TAG, "Handle USB device: " + (Objects.isNull(usbDevice) ? null : usbDevice.toString()));
        handleUsbDevice(usbDevice);
        final WiredHeadsetPlugState wiredHeadsetPlugState = mOsAudioManagerHelperPreApi23.getWiredHeadsetPlugState();
        mLog.d(TAG, "Handle Wired Headset device: " + (Objects.nonNull(wiredHeadsetPlugState) ? wiredHeadsetPlugState.toString() : "null"));
        handleWiredHeadsetPlugState(wiredHeadsetPlugState);
    }

    // Only mMutex is held, not this object. USB is bound with super::onUsbDeviceChanged, which
    // calls the base implementation even if this class overrides it.
    @Override
    public void startObserving() {
        synchronized (mMutex) {
            super.startObserving();

            mOsAudioManagerHelperPreApi23.observeWiredHeadsetPlugState(mToken, this::onWiredHeadsetPlugStateChanged, mExecutor);
            if (mOsBluetoothHelperPreApi23.isSupported() && mOsBluetoothHelperPreApi23.isBluetoothScoAvailableOffCall()) {
                // A missing permission skips Bluetooth observation only; USB is still observed.
                if (!mOsPermissionHelper.hasBluetoothHeadsetPermission()) {
                    mLog.e(TAG, "Missing Manifest.permission.BLUETOOTH_CONNECT permission.");
                } else {
                    mOsBluetoothHelperPreApi23.observeBluetoothHeadsetConnectionState(mToken, this::onBluetoothHeadsetConnectionStateChanged, mExecutor);
                    mOsBluetoothHelperPreApi23.observeBluetoothHeadsetProxy(mToken, this::onBluetoothHeadsetProxyChanged, mExecutor);
                }
            }
            mOsUsbHelper.observeUsbDeviceState(mToken, super::onUsbDeviceChanged, mExecutor);
        }
    }

    // Unregisters USB, Bluetooth and audio under mToken, then calls the base. It takes no lock.
    @Override
    public void stopObserving() {
        mOsUsbHelper.stopObserve(mToken);
        mOsBluetoothHelperPreApi23.stopObserve(mToken);
        mOsAudioManagerHelperPreApi23.stopObserve(mToken);

        super.stopObserving();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public List<AudioDeviceInfo> getDevices() {
        return super.getDevices();
    }

    @Override
    public int setAudioRoute(final int audioDeviceStateId, final Runnable onSuccess, final Runnable onFailure) {
        return super.setAudioRoute(audioDeviceStateId, onSuccess, onFailure);
    }

    @Override
    public void pauseAudio(AudioRouteDirection direction) {
        super.pauseAudio(direction);
    }

    @Override
    public void resumeAudio(AudioRouteDirection direction) {
        super.resumeAudio(direction);
    }

    // Invoked by the proxy observer on mExecutor. mDestroyed is checked twice: once before
    // logging, and again under mMutex in case destroy ran in between.
    private void onBluetoothHeadsetProxyChanged(final BluetoothHeadset proxy) {
        if (mDestroyed) {
            return;
        }

        mLog.i(TAG, "On Bluetooth headset proxy changed. proxy=" + proxy);
        // Stays null on every early return, so nothing is notified unless a headset was applied.
        List<AudioDeviceInfo> updatedAudioDevices = null;
        synchronized (mMutex) {
            if (mDestroyed) {
                return;
            }

            // Stored before the null check, so a null proxy clears the stored profile without
            // touching mBluetoothHeadsetDevice.
            mBluetoothHeadsetProfile = proxy;
            if (Objects.isNull(mBluetoothHeadsetProfile)) {
                // Bluetooth headset profile unavailable
                return;
            }

            List<BluetoothDevice> devices = mBluetoothHeadsetProfile.getConnectedDevices();
            if (devices.isEmpty()) {
                //no devices or not connected
                return;
            }

            // The last connected device is used. With connected devices [A, B], B becomes the
            // headset.
            mBluetoothHeadsetDevice = toBluetoothAudioDevice(devices.get(devices.size() - 1));
            // If setCurrentDevice returns false, the Bluetooth headset's type is made the active
            // device.
            if (!setCurrentDevice()) {
                setActiveDevice(mBluetoothHeadsetDevice.type());
            }
            updatedAudioDevices = updateDeviceList();
        }
        // Observers are notified after mMutex is released.
        if (Objects.nonNull(updatedAudioDevices)) {
            notifyDeviceList(updatedAudioDevices);
        }
    }

    // Adds the same USB helper block as the API 23 to 30 manager.
    @Override
    public String dump(String indentTabs, String tabSpace) {
        String retval = super.dump(indentTabs, tabSpace);
        retval += indentTabs + "OsUsbHelper: " + "\n" +
                indentTabs + '{' + "\n" +
                mOsUsbHelper.dump(indentTabs + tabSpace, tabSpace) + "\n" +
                indentTabs + '}' + "\n";

        return retval;
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
