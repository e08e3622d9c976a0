package com.calvofen.audio.focus;

/**
 * Whether taking the audio route for a call also puts the audio in communication mode.
 */
public class AudioFocusManagerAsync {
    /**
     * Static and mutable, so one change is seen by the whole process.
     */
    public static boolean enableSetMode = true;
}
