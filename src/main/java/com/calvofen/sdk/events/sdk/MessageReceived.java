/*
 * Carries the sender, the conference and the text of a conference message in final fields.
 */
package com.calvofen.sdk.events.sdk;

import com.calvofen.sdk.json.InterfaceEvent;

/**
 * A message sent to the current conference.
 */
public class MessageReceived implements InterfaceEvent {
    public final String userId;
    public final String conferenceId;
    public final String message;

    public MessageReceived(String userId, String conferenceId, String message) {
        this.userId = userId;
        this.conferenceId = conferenceId;
        this.message = message;
    }

    @Override
    public String getType() {
        // Resolved at run time, so this returns "MessageReceived" here and a subclass would report
        // its own simple name.
        return getClass().getSimpleName();
    }
}
