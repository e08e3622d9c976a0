/*
 * Holds one headset connection change: the current and previous State, plus either a
 * BluetoothDevice or a sink and source AudioDeviceInfo. parse builds the broadcast form, filling
 * the device and both states from the intent's extras and leaving sink and source null. The public
 * constructor builds the other form, with the device null. The value is immutable after
 * construction. dump and toString print all five fields, formatting the two audio devices through
 * Utils so that null sides are handled there.
 */
package com.zalsalin.voice.devicemanagement.common;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioDeviceInfo;

import com.zalsalin.voice.devicemanagement.utils.ExtraUtils;
import com.zalsalin.voice.devicemanagement.utils.Utils;

/**
 * A headset's connection change, either from a headset broadcast (a BluetoothDevice) or from the
 * SCO sink and source that the audio manager lists (no BluetoothDevice).
 */
public final class BluetoothHeadsetConnectionState {

    /**
     * Each id equals a BluetoothProfile connection-state constant, so every integer in a broadcast
     * maps to one constant.
     */
    public enum State implements IntegerEnumerable {
        DISCONNECTED(BluetoothProfile.STATE_DISCONNECTED),
        CONNECTING(BluetoothProfile.STATE_CONNECTING),
        CONNECTED(BluetoothProfile.STATE_CONNECTED),
        DISCONNECTING(BluetoothProfile.STATE_DISCONNECTING);

        private final int mId;

        State(int id) {
            mId = id;
        }

        @Override
        public int getId() {
            return mId;
        }
    }

    private final BluetoothDevice mBluetoothDevice;
    private final AudioDeviceInfo mSinkDevice;
    private final AudioDeviceInfo mSourceDevice;
    private final State mState;
    /**
     * The broadcast form reads this from EXTRA_PREVIOUS_STATE, while the other form takes whatever
     * the caller passes.
     */
    private final State mPreviousState;

    public BluetoothHeadsetConnectionState(AudioDeviceInfo sinkDevice, AudioDeviceInfo sourceDevice,
                                           State state, State previousState) {
        // Always passes a null BluetoothDevice, so bluetoothDevice() returns null for objects
        // built this way.
        this(null, sinkDevice, sourceDevice, state, previousState);
    }

    private BluetoothHeadsetConnectionState(BluetoothDevice bluetoothDevice, AudioDeviceInfo sinkDevice,
                                            AudioDeviceInfo sourceDevice, State state, State previousState) {
        mBluetoothDevice = bluetoothDevice;
        mSinkDevice = sinkDevice;
        mSourceDevice = sourceDevice;
        mState = state;
        mPreviousState = previousState;
    }

    /**
     * Reads a BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED broadcast.
     */
    public static BluetoothHeadsetConnectionState parse(Intent intent) throws ParseException {
        // Sink and source stay null here, and a ParseException from any one of the three extras
        // aborts the whole parse.
        return new BluetoothHeadsetConnectionState(
                ExtraUtils.<BluetoothDevice>getParcelableExtras(intent, BluetoothDevice.EXTRA_DEVICE),
                null,
                null,
                ExtraUtils.getIntEnumExtras(intent, BluetoothProfile.EXTRA_STATE, State.class),
                ExtraUtils.getIntEnumExtras(intent, BluetoothProfile.EXTRA_PREVIOUS_STATE, State.class));
    }

    public State state() {
        return mState;
    }

    /**
     * Null for the form built by the public constructor.
     */
    public BluetoothDevice bluetoothDevice() {
        return mBluetoothDevice;
    }

    public AudioDeviceInfo sinkDevice() {
        return mSinkDevice;
    }

    public AudioDeviceInfo sourceDevice() {
        return mSourceDevice;
    }

    /**
     * Each of the five lines starts with indent and ends with a newline, so the output can be
     * nested inside a larger dump.
     */
    public String dump(String indent, String indentOffset) {
        return indent + "mState=" + mState + "\n" +
                indent + "mPreviousState=" + mPreviousState + "\n" +
                indent + "mBluetoothDevice=" + mBluetoothDevice + "\n" +
                indent + "mSinkDevice=" + Utils.printAudioDeviceInfo(mSinkDevice) + "\n" +
                indent + "mSourceDevice=" + Utils.printAudioDeviceInfo(mSourceDevice) + "\n";
    }

    @Override
    public String toString() {
        return "BluetoothHeadsetConnectionState{" +
                "mState=" + mState +
                ", mPreviousState=" + mPreviousState +
                ", mBluetoothDevice=" + mBluetoothDevice +
                ", mSinkDevice=" + Utils.printAudioDeviceInfo(mSinkDevice) +
                ", mSourceDevice=" + Utils.printAudioDeviceInfo(mSourceDevice) +
                '}';
    }
}
