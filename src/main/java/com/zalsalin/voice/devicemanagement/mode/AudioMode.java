package com.zalsalin.voice.devicemanagement.mode;

import com.zalsalin.voice.devicemanagement.common.IntegerEnumerable;

@SuppressWarnings("unused")
/**
 * Supported audio modes
 */
public enum AudioMode implements IntegerEnumerable {

    // public constants
    /**
     * The audio mode isn't recognized
     */
    INVALID(-2),
    /**
     * The current audio mode
     */
    CURRENT(-1),
    /**
     * Audio normal mode
     */
    NORMAL(0),
    /**
     * Audio ringtone mode
     */
    RINGTONE(1),
    /**
     * Audio in phone call mode
     */
    IN_CALL(2),
    /**
     * Audio in communication mode
     */
    IN_COMMUNICATION(3);

    /**
     * Numeric id matching the platform audio mode value for NORMAL through IN_COMMUNICATION;
     * INVALID and CURRENT use negative ids outside that range.
     */
    private final int mId;

    AudioMode(int id) {
        mId = id;
    }

    @Override
    public int getId() {
        return mId;
    }

    /**
     * Returns null when no constant has the given id, so callers must map null themselves, as
     * getMode does with INVALID.
     */
    public static AudioMode findById(int id) {
        //noinspection ConstantConditions
        return IntegerEnumerable.findById(id, AudioMode.class, null);
    }

    @Override
    public String toString() {
        return super.toString() + "(" + mId + ")";
    }
}
