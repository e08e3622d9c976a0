package com.calvofen.sdk.events.sdk;

/**
 * A message sent to a conference that is not the current one.
 */
public class MessageReceivedInWrongConference extends MessageReceived {
    public MessageReceivedInWrongConference(String userId, String conferenceId, String message) {
        super(userId, conferenceId, message);
    }
}
