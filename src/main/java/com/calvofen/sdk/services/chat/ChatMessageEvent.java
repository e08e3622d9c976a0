/*
 * Carries one chat message together with a participant, as two public mutable fields; the empty
 * constructor leaves both null.
 */
package com.calvofen.sdk.services.chat;

import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.v2.ChatMessage;

public class ChatMessageEvent {

    public Participant participant;

    public ChatMessage message;

    public ChatMessageEvent() {
    }

    public ChatMessageEvent(Participant participant, ChatMessage message) {
        this.participant = participant;
        this.message = message;
    }
}
