/*
 * Carries only the message text; the second constructor copies the content of an internal chat
 * message.
 */
package com.calvofen.sdk.models.v2;

import com.calvofen.sdk.services.chat.InternalChatMessage;

/**
 * A chat message of a conference.
 */
public class ChatMessage {
    public final String content;

    public ChatMessage(String content) {
        this.content = content;
    }

    public ChatMessage(InternalChatMessage message) {
        this(message.content);
    }
}
