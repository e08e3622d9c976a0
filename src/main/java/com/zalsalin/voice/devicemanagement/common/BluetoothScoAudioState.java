/*
 * Holds the SCO audio state carried by a broadcast intent as an enum, plus a flag saying whether
 * the intent was the sticky replay delivered at registration. parse reads the integer extra under
 * EXTRA_SCO_AUDIO_STATE and turns it into a State through ExtraUtils, declaring ParseException.
 * Both fields are final, so an instance never changes after parsing.
 */
package com.zalsalin.voice.devicemanagement.common;

import android.content.Intent;
import android.media.AudioManager;

import com.zalsalin.voice.devicemanagement.utils.ExtraUtils;

/**
 * The SCO audio state from an AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED broadcast.
 */
public final class BluetoothScoAudioState {

    /**
     * Each constant carries the AudioManager integer it stands for, and getId returns it. That id
     * is how a raw extra value is matched to a constant.
     */
    public enum State implements IntegerEnumerable {
        ERROR(AudioManager.SCO_AUDIO_STATE_ERROR),
        DISCONNECTED(AudioManager.SCO_AUDIO_STATE_DISCONNECTED),
        CONNECTED(AudioManager.SCO_AUDIO_STATE_CONNECTED),
        CONNECTING(AudioManager.SCO_AUDIO_STATE_CONNECTING);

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
    /**
     * True when the intent was the sticky broadcast replayed at registration rather than a fresh
     * change, so callers can tell the initial state from later updates.
     */
    private final boolean mIsInitialStickyBroadcast;

    private BluetoothScoAudioState(State state, boolean isInitialStickyBroadcast) {
        mState = state;
        mIsInitialStickyBroadcast = isInitialStickyBroadcast;
    }

    /**
     * The flag is not in the intent; the caller supplies it from the receiver that got the
     * broadcast.
     */
    public static BluetoothScoAudioState parse(Intent intent, boolean isInitialStickyBroadcast) throws ParseException {
        return new BluetoothScoAudioState(
                ExtraUtils.getIntEnumExtras(intent, AudioManager.EXTRA_SCO_AUDIO_STATE, State.class),
                isInitialStickyBroadcast);
    }

    public State state() {
        return mState;
    }

    public boolean isInitialStickyBroadcast() {
        return mIsInitialStickyBroadcast;
    }

    @Override
    public String toString() {
        return "BluetoothScoAudioState{mState=" + mState + ", mIsInitialStickyBroadcast=" + mIsInitialStickyBroadcast + '}';
    }
}
