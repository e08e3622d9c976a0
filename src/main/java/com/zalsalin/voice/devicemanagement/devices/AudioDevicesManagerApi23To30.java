/*
 * Builds the audio device model from the OS device list and keeps it current through observers.
 * The constructor runs enumerateDevices first. It wraps the built-in earpiece and speaker, each
 * paired with the first built-in mic, and falls back to a default speaker when neither exists. It
 * then feeds current USB, wired-headset and, when SCO is available off call, Bluetooth state into
 * the inherited handlers. Only after that does it call initFallbackDevice, setCurrentDevice and
 * updateDeviceList. startObserving registers wired, Bluetooth and USB callbacks under mToken on
 * mExecutor, and stopObserving unregisters them before calling the base. The other overrides
 * delegate to the base, except that dump appends the USB helper's dump.
 */
package com.zalsalin.voice.devicemanagement.devices;

import android.content.Context;
import android.media.AudioFormat;

import com.zalsalin.voice.devicemanagement.NLog;
import com.zalsalin.voice.devicemanagement.common.BluetoothHeadsetConnectionState;
import com.zalsalin.voice.devicemanagement.common.OsAudioManagerHelper;
import com.zalsalin.voice.devicemanagement.common.OsBluetoothHelper;
import com.zalsalin.voice.devicemanagement.common.OsUsbDevice;
import com.zalsalin.voice.devicemanagement.common.OsUsbHelper;
import com.zalsalin.voice.devicemanagement.common.WiredHeadsetPlugState;
import com.zalsalin.voice.devicemanagement.utils.Utils;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;

@SuppressWarnings({"checkstyle:DesignForExtension", "checkstyle:FinalClass", "checkstyle:HideUtilityClassConstructor", "checkstyle:HiddenField", "checkstyle:MagicNumber", "checkstyle:WhitespaceAround"})
public final class AudioDevicesManagerApi23To30 extends AudioDevicesManagerBase implements AudioDevicesManagerInterface {
    private static final String TAG = "AudioDevManApi23To30";

    // Built in the constructor from the context and mLog, unlike the two helpers below, which are
    // injected.
    private final OsUsbHelper mOsUsbHelper;
    // Same object handed to the base constructor, kept here under its concrete type.
    // requireNonNull runs only after super(...), so a null helper reaches the base constructor
    // first.
    private final OsAudioManagerHelper mOsAudioManagerHelper;
    private final OsBluetoothHelper mOsBluetoothHelper;

    // fallbackDeviceId is not given to the base constructor. It is applied through
    // initFallbackDevice once enumeration has filled the device fields.
    public AudioDevicesManagerApi23To30(final Context context,
                                        final NLog logger,
                                        final OsAudioManagerHelper helper,
                                        final OsBluetoothHelper btHelper,
                                        final boolean isLegacyHwaecE20630,
                                        final int fallbackDeviceId,
                                        final ScheduledExecutorService executor) {
        super(context, logger, helper, btHelper, isLegacyHwaecE20630, executor);
        mOsUsbHelper = new OsUsbHelper(context, mLog);
        mOsAudioManagerHelper = Objects.requireNonNull(helper);
        mOsBluetoothHelper = Objects.requireNonNull(btHelper);
        mLog.i(TAG, "Creating Audio Device Manager for Api 23 to 30");

        // Enumeration runs before the fallback and current-device calls, so those calls are made
        // only after every device field and handler below has been set.
        enumerateDevices();

        initFallbackDevice(fallbackDeviceId);
        setCurrentDevice();
        updateDeviceList();
    }

    // Enumeration reads the OS device list once and wraps the built-ins. It clears the external
    // device fields and then rebuilds them by passing each current OS state to its inherited
    // handle* method.
    private void enumerateDevices() {
        mLog.i(TAG, "Enumerating devices");

        final android.media.AudioDeviceInfo[] devices = mOsAudioManagerHelper.getDevices();
        final String deviceListString = Utils.printAudioDeviceInfoList("Audio device: ", devices);
        mLog.d(TAG, "Initial device list : " + deviceListString);

        // An empty list is only logged. The loop then finds nothing, both built-ins stay null, and
        // the default-speaker branch below is taken.
        if (devices.length == 0) {
            mLog.e(TAG, "AudioManager.getDevices() return empty list");
        }

        // Pick the last built-in earpiece and speaker, and the first built-in mic as their shared input.
        android.media.AudioDeviceInfo builtInEarpieceAudioDeviceInfo = null;
        android.media.AudioDeviceInfo builtInSpeakerAudioDeviceInfo = null;
        android.media.AudioDeviceInfo builtInMicAudioDeviceInfo = null;

        // For example, the list [mic 1, earpiece 2, mic 3, speaker 4, speaker 5] gives mic 1,
        // earpiece 2 and speaker 5. Because later matches overwrite earlier ones, only the mic
        // keeps its first match.
        for (final android.media.AudioDeviceInfo device : devices)  {
            switch (device.getType()) {
                case android.media.AudioDeviceInfo.TYPE_BUILTIN_MIC:
                    if (Objects.isNull(builtInMicAudioDeviceInfo)) {
                        builtInMicAudioDeviceInfo = device;
                    }
                    break;

                case android.media.AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                    builtInEarpieceAudioDeviceInfo = device;
                    break;

                case android.media.AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                    builtInSpeakerAudioDeviceInfo = device;
                    break;

                default:
                    break;
            }
        }

        // The mic found above may be null. The device is still created, because only the output
        // has to exist.
        if (Objects.nonNull(builtInEarpieceAudioDeviceInfo)) {
            mBuiltInEarpieceDevice = createBuiltInEarpiece(builtInEarpieceAudioDeviceInfo, builtInMicAudioDeviceInfo);
        }

        if (Objects.nonNull(builtInSpeakerAudioDeviceInfo)) {
            mBuiltInSpeakerDevice = createBuiltInSpeaker(builtInSpeakerAudioDeviceInfo, builtInMicAudioDeviceInfo);
        }

        // This runs only when both outputs are missing. It uses the inherited no-argument
        // createBuiltInSpeaker(), so no OS device backs the speaker entry.
        if (Objects.isNull(mBuiltInEarpieceDevice) && Objects.isNull(mBuiltInSpeakerDevice)) {
            final String deviceString = Utils.printAudioDeviceInfoList("Audio devices: ", devices);
            mLog.e(TAG, "Cannot find Earpiece and Speakerphone on audio device list : " + deviceString);
            mBuiltInSpeakerDevice = createBuiltInSpeaker();
        }

        // External devices are cleared so that the handlers below set them only from the state the
        // OS reports now.
        mWiredHeadsetDevice = null;
        mWiredHeadphonesDevice = null;
        mBluetoothHeadsetDevice = null;

        // A null probe result is still passed to its handler. Null is special-cased only in the
        // log text.
        final OsUsbDevice usbDevice = mOsUsbHelper.getUsbDevice();
        mLog.i(TAG, "Handle USB device: " + (Objects.isNull(usbDevice) ? null : usbDevice.toString()));
        handleUsbDevice(usbDevice);
        final WiredHeadsetPlugState wiredHeadsetPlugState = mOsAudioManagerHelper.getWiredHeadsetPlugState();
        mLog.i(TAG, "Handle Wired Headset device: " + (Objects.isNull(wiredHeadsetPlugState) ? null : wiredHeadsetPlugState.toString()));
        handleWiredHeadsetPlugState(wiredHeadsetPlugState);

        // Bluetooth is queried only when it is supported and SCO is available off call. Otherwise
        // mBluetoothHeadsetDevice stays null as set above.
        if (mOsBluetoothHelper.isSupported() && mOsBluetoothHelper.isBluetoothScoAvailableOffCall()) {
            final BluetoothHeadsetConnectionState bluetoothHeadsetConnectionState = mOsBluetoothHelper.getBluetoothDevice();
            mLog.i(TAG, "Handle Bluetooth device: " + (Objects.isNull(bluetoothHeadsetConnectionState) ? null : bluetoothHeadsetConnectionState.toString()));
            handleBluetoothHeadsetConnectionStateChanged(bluetoothHeadsetConnectionState);
        }
    }

    // Locks both this object and mMutex, then calls the base. It registers three callbacks, all
    // keyed by mToken and run on mExecutor. A missing Bluetooth permission only logs a warning,
    // and Bluetooth is still observed.
    @Override
    public synchronized void startObserving() {
        synchronized (mMutex) {
            super.startObserving();

            mOsAudioManagerHelper.observeWiredHeadsetPlugState(mToken, this::onWiredHeadsetPlugStateChanged, mExecutor);
            if (mOsBluetoothHelper.isSupported() && mOsBluetoothHelper.isBluetoothScoAvailableOffCall()) {
                if (!mOsPermissionHelper.hasBluetoothHeadsetPermission()) {
                    String message = "Missing Manifest.permission.BLUETOOTH_CONNECT permission. Working in less accurate legacy mode.";
                    mLog.w(TAG, message);
                }
                mOsBluetoothHelper.observeBluetoothHeadsetConnectionState(mToken, this::onBluetoothHeadsetConnectionStateChanged, mExecutor);
            }
            mOsUsbHelper.observeUsbDeviceState(mToken, this::onUsbDeviceChanged, mExecutor);
        }
    }

    // Runs without mMutex. It unregisters in the reverse of registration order, USB then Bluetooth
    // then audio, and calls the base last. The Bluetooth helper is told to stop even when it was
    // never observed.
    @Override
    public synchronized void stopObserving() {
        mOsUsbHelper.stopObserve(mToken);
        mOsBluetoothHelper.stopObserve(mToken);
        mOsAudioManagerHelper.stopObserve(mToken);

        super.stopObserving();
    }

    @Override
    public synchronized void destroy() {
        super.destroy();
    }

    // This override and the ones around it pass their arguments to the base class unchanged.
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

    // Appends a braced block with the USB helper dumped one tabSpace deeper. With "\t" and "\t" it
    // adds "\tOsUsbHelper: \n\t{\n", then the helper's dump at "\t\t", then "\n\t}\n".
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

    // Both use a mono input and a mono output layout, and a missing device gets UNKNOWN_DEVICE_ID.
    private static AudioDeviceInfo createBuiltInEarpiece(final android.media.AudioDeviceInfo output, final android.media.AudioDeviceInfo input) {
        return new AudioDeviceInfo()
                .setName("Earpiece")
                .setType(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE)
                .setInputId(Objects.nonNull(input) ? input.getId() : UNKNOWN_DEVICE_ID)
                .setOutputId(Objects.nonNull(output) ? output.getId() : UNKNOWN_DEVICE_ID)
                .setInputDevice(input)
                .setOutputDevice(output)
                .setIsActive(false)
                .setInputChannelLayout(new AudioDeviceInfo.ChannelLayout(1, AudioFormat.CHANNEL_IN_MONO))
                .setOutputChannelLayout(new AudioDeviceInfo.ChannelLayout(1, AudioFormat.CHANNEL_OUT_MONO));
    }

    // Same as the earpiece except for the name and type.
    private static AudioDeviceInfo createBuiltInSpeaker(final android.media.AudioDeviceInfo output, final android.media.AudioDeviceInfo input) {
        return new AudioDeviceInfo()
                .setName("Speakerphone")
                .setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)
                .setInputId(Objects.nonNull(input) ? input.getId() : UNKNOWN_DEVICE_ID)
                .setOutputId(Objects.nonNull(output) ? output.getId() : UNKNOWN_DEVICE_ID)
                .setInputDevice(input)
                .setOutputDevice(output)
                .setIsActive(false)
                .setInputChannelLayout(new AudioDeviceInfo.ChannelLayout(1, AudioFormat.CHANNEL_IN_MONO))
                .setOutputChannelLayout(new AudioDeviceInfo.ChannelLayout(1, AudioFormat.CHANNEL_OUT_MONO));
    }

}
