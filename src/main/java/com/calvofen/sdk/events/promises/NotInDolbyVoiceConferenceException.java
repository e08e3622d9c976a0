/*
 * A checked Exception carrying only a fixed message and no other state.
 */
package com.calvofen.sdk.events.promises;

public class NotInDolbyVoiceConferenceException extends Exception {

    public NotInDolbyVoiceConferenceException() {
        super("You are not in a dolby voice conference");
    }
}
