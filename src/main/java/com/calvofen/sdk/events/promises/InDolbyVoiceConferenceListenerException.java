/*
 * A Throwable with no data beyond its fixed message about conference and listener state.
 */
package com.calvofen.sdk.events.promises;

public class InDolbyVoiceConferenceListenerException extends Throwable {

    public InDolbyVoiceConferenceListenerException() {
        super("You are in a dolby voice conference and listener");
    }
}
