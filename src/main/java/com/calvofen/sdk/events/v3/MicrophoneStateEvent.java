/*
 * Plain holder pairing a microphone state with the conference it applies to, both filled by its
 * single constructor.
 */
package com.calvofen.sdk.events.v3;

import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.services.media.MicrophoneState;

public class MicrophoneStateEvent {

    public MicrophoneState state;
    public Conference conference;

    public MicrophoneStateEvent(MicrophoneState state, Conference conference) {
        this.state = state;
        this.conference = conference;
    }
}
