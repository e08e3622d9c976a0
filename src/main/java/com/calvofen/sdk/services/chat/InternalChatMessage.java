package com.calvofen.sdk.services.chat;

import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.v2.ChatMessage;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A chat message as it travels in a broadcast: its type, its sender's id and its content.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InternalChatMessage {
    public String type;
    public String ownerId;
    public String content;

    /**
     * No-argument constructor for Jackson; unknown fields of a received message are ignored.
     */
    public InternalChatMessage() {
    }

    public InternalChatMessage(String type, Participant owner, ChatMessage message) {
        this.type = type;
        // A null owner gives a null ownerId.
        this.ownerId = null == owner ? null : owner.getId();
        this.content = message.content;
    }
}
