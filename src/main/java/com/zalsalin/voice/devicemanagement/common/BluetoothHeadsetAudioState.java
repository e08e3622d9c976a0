/*
 * Turns a headset audio-state broadcast into an immutable value. The integer under EXTRA_STATE is
 * matched to one of three State constants whose ids are the platform's audio-state values.
 */
package com.zalsalin.voice.devicemanagement.common;

import android.bluetooth.BluetoothHeadset;
import android.content.Intent;

import com.zalsalin.voice.devicemanagement.utils.ExtraUtils;

/**
 * The headset audio state from a BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED broadcast.
 */
public final class BluetoothHeadsetAudioState {

    /**
     * Each id mirrors a BluetoothHeadset audio-state constant, which ties every constant to the
     * integer a broadcast carries.
     */
    public enum State implements IntegerEnumerable {
        AUDIO_DISCONNECTED(BluetoothHeadset.STATE_AUDIO_DISCONNECTED),
        AUDIO_CONNECTING(BluetoothHeadset.STATE_AUDIO_CONNECTING),
        AUDIO_CONNECTED(BluetoothHeadset.STATE_AUDIO_CONNECTED);

        private final int mId;

        State(int id) {
            mId = id;
        }

        @Override
        public int getId() {
            return mId;
        }
    }

    private final State mState;

    private BluetoothHeadsetAudioState(State state) {
        mState = state;
    }

    /**
     * A ParseException from reading the extra propagates to the caller, and no state object is
     * built in that case.
     */
    public static BluetoothHeadsetAudioState parse(Intent intent) throws ParseException {
        return new BluetoothHeadsetAudioState(
                ExtraUtils.getIntEnumExtras(intent, BluetoothHeadset.EXTRA_STATE, State.class));
    }

    @Override
    public String toString() {
        return "BluetoothHeadsetAudioState{mState=" + mState + '}';
    }
}
