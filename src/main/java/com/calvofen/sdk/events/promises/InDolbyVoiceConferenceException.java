/*
 * A Throwable, not an Exception, carrying a fixed message and no other data.
 */
package com.calvofen.sdk.events.promises;

public class InDolbyVoiceConferenceException extends Throwable {
    public InDolbyVoiceConferenceException() {
        super("You are in a dolby voice conference");
    }
}
