/*
 * Represents one wired headset or headphone connection as an immutable value: whether it is
 * plugged in, its name, whether it has a microphone, and the platform devices used for output
 * (sink) and input (source). The three static parse methods build it from a headset-plug broadcast
 * intent, from one platform device plus a plug flag, or from a separate sink and source pair, and
 * each hands its values to the public constructor. The constructor reads each device's id once, so
 * the id getters return 0 whenever the matching device is null, as both are on the intent path.
 * dump and toString render every field for logging.
 */
package com.zalsalin.voice.devicemanagement.common;

import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.zalsalin.voice.devicemanagement.utils.Utils;

public final class WiredHeadsetPlugState {
    /**
     * Output device; null when the state was built from an intent.
     */
    private final AudioDeviceInfo mSinkDevice;
    /**
     * Input device; null when built from an intent or from plain headphones.
     */
    private final AudioDeviceInfo mSourceDevice;
    private final boolean mIsPlugged;
    private final String mName;
    private final boolean mHasMicrophone;
    /**
     * Both ids are fixed at construction from the device references, with 0 standing for no device
     * on that side.
     */
    private final int mInputDeviceId;
    private final int mOutputDeviceId;

    //Plug State constants
    private static final String EXTRA_STATE = "state";
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_MICROPHONE = "microphone";
    /**
     * Only 0 and 1 are accepted for the state and microphone extras; any other value, including
     * the -1 read as a default, makes parse throw.
     */
    private static final int STATE_UNPLUGGED = 0;
    private static final int STATE_PLUGGED = 1;
    private static final int MIC_UNAVAILABLE = 0;
    private static final int MIC_AVAILABLE = 1;

    /**
     * Checks run in this order and the first failure throws ParseException: null intent, wrong
     * action, missing or invalid state, then missing or invalid microphone. For example state 1
     * with microphone 0 gives a plugged state with no microphone and both ids 0.
     */
    public static WiredHeadsetPlugState parse(Intent intent) throws ParseException {
        if (intent == null)
            throw new ParseException("Null parameter");

        if (!AudioManager.ACTION_HEADSET_PLUG.equals(intent.getAction()))
            throw new ParseException("Intent - missing action");

        if (!intent.hasExtra(EXTRA_STATE))
            throw new ParseException("Intent - missing extra state");

        boolean isPlugged = false;

        switch (intent.getIntExtra(EXTRA_STATE, -1)) {
            case STATE_UNPLUGGED:
                isPlugged = false;
                break;
            case STATE_PLUGGED:
                isPlugged = true;
                break;
            default:
                throw new ParseException("Intent - incorrect plug state");
        }

        // The name extra is optional; without it the name stays empty rather than null.
        String name = "";
        if (intent.hasExtra(EXTRA_NAME)) {
            name = intent.getStringExtra(EXTRA_NAME);
        }

        if (!intent.hasExtra(EXTRA_MICROPHONE))
            throw new ParseException("Intent - missing microphone extra state");

        boolean hasMicrophone = false;
        switch (intent.getIntExtra(EXTRA_MICROPHONE, -1)) {
            case MIC_UNAVAILABLE:
                hasMicrophone = false;
                break;
            case MIC_AVAILABLE:
                hasMicrophone = true;
                break;
            default:
                throw new ParseException("Intent - incorrect microphone availability state");
        }

        return new WiredHeadsetPlugState(null, null, isPlugged, name, hasMicrophone);
    }

    /**
     * A headset counts as both input and output, so the same device fills both slots and the two
     * ids match; headphones fill only the output slot, leaving input id 0 and no microphone. Any
     * other device type throws ParseException with an empty message.
     */
    public static WiredHeadsetPlugState parse(AudioDeviceInfo audioDeviceInfo, boolean isPlugged)
            throws ParseException {
        switch (audioDeviceInfo.getType()) {
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                return new WiredHeadsetPlugState(audioDeviceInfo, audioDeviceInfo, isPlugged,
                        audioDeviceInfo.getProductName().toString(), true);
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                return new WiredHeadsetPlugState(audioDeviceInfo, null, isPlugged,
                        audioDeviceInfo.getProductName().toString(), false);
            default:
                throw new ParseException("");
        }
    }

    /**
     * Always reports a microphone and takes the name from the sink; a null sinkDevice throws
     * NullPointerException before the constructor runs.
     */
    public static WiredHeadsetPlugState parse(AudioDeviceInfo sinkDevice,
                                              AudioDeviceInfo sourceDevice,
                                              boolean isPlugged) throws ParseException {
        return new WiredHeadsetPlugState(sinkDevice, sourceDevice, isPlugged, sinkDevice.getProductName().toString(), true);
    }

    public WiredHeadsetPlugState(AudioDeviceInfo sinkDevice, AudioDeviceInfo sourceDevice,
                                 boolean isPlugged, String name, boolean hasMicrophone) {
        this.mSinkDevice = sinkDevice;
        this.mSourceDevice = sourceDevice;
        // getId is read once here, so later changes to the platform device are not reflected in
        // these ids.
        this.mInputDeviceId = sourceDevice == null ? 0 : sourceDevice.getId();
        this.mOutputDeviceId = sinkDevice == null ? 0 : sinkDevice.getId();
        this.mIsPlugged = isPlugged;
        this.mName = name;
        this.mHasMicrophone = hasMicrophone;
    }

    public int getInputDeviceId() {
        return mInputDeviceId;
    }

    public int getOutputDeviceId() {
        return mOutputDeviceId;
    }

    public AudioDeviceInfo getInputDevice() {
        return mSourceDevice;
    }

    public AudioDeviceInfo getOutputDevice() {
        return mSinkDevice;
    }

    public boolean isPlugged() {
        return mIsPlugged;
    }

    public String getName() {
        return mName;
    }

    public boolean hasMicrophone() {
        return mHasMicrophone;
    }

    public String dump(String indent, String prefix) {
        return indent + "mInputDeviceId=" + this.mInputDeviceId + "\n" +
                indent + "mOutputDeviceId=" + this.mOutputDeviceId + "\n" +
                indent + "mSinkDevice=" + Utils.printAudioDeviceInfo(mSinkDevice) + "\n" +
                indent + "mSourceDevice=" + Utils.printAudioDeviceInfo(mSourceDevice) + "\n" +
                indent + "mIsPlugged=" + mIsPlugged + "\n" +
                indent + "mName=" + mName + "\n" +
                indent + "mHasMicrophone=" + mHasMicrophone + "\n";
    }

    @Override
    public String toString() {
        return "WiredHeadsetPlugState{" +
                "mInputDeviceId=" + mInputDeviceId +
                ", mOutputDeviceId=" + mOutputDeviceId +
                ", mSinkDevice=" + Utils.printAudioDeviceInfo(mSinkDevice) +
                ", mSourceDevice=" + Utils.printAudioDeviceInfo(mSourceDevice) +
                ", mIsPlugged=" + mIsPlugged +
                ", mName='" + mName + '\'' +
                ", mHasMicrophone=" + mHasMicrophone +
                '}';
    }
}
