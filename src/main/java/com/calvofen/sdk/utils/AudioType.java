package com.calvofen.sdk.utils;

/**
 * The in-call sounds.
 */
public enum AudioType {
    /**
     * SoundPool loops RING until it is stopped; HANGUP plays once.
     */
    RING,
    HANGUP
}
