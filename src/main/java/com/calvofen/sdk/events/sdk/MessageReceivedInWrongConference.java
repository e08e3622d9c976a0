package com.calvofen.sdk.events.sdk;

import com.calvofen.sdk.json.InterfaceEvent;

/**
 * A message sent to a conference that is not the current one.
 */
public class MessageReceivedInWrongConference implements InterfaceEvent {
    public final String userId;
    public final String conferenceId;
    public final String message;

    public MessageReceivedInWrongConference(String userId, String conferenceId, String message) {
        this.userId = userId;
        this.conferenceId = conferenceId;
        this.message = message;
    }

    @Override
    public String getType() {
        // The type is the simple class name, so it differs from MessageReceived even though the
        // fields match.
        return getClass().getSimpleName();
    }
}
