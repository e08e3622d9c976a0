package com.calvofen.sdk.media.constraints;

import com.calvofen.sdk.utils.DeprecatedSince;

/**
 * Object representing the channel support for the user
 * Default represent no audio nor video.
 */
public class Constraints {

    public boolean audio = false;

    public boolean video = false;

    /**
     * Default value for audio only
     * @param audio true if the user can connect via audio, or false otherwise
     */
    @DeprecatedSince("3.6")
    @Deprecated
    public Constraints(boolean audio) {
        // Delegates to the empty constructor so both flags start false; only audio is overridden
        // here, so video stays false.
        this();
        this.audio = audio;
    }

    /**
     * Prepare an object to hold the audio & video. That object is constructed empty
     */
    public Constraints() {
        audio = false;
        video = false;
    }

    public Constraints(boolean audio, boolean video) {
        // Delegates to the empty constructor, then overwrites both flags.
        this();

        this.audio = audio;
        this.video = video;
    }
}
