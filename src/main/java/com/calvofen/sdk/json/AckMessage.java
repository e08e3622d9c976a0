/*
 * Carries one message id, written to JSON under the key ackMessageUuid.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AckMessage {
    @JsonProperty("ackMessageUuid")
    public String ack_message_uuid;

    public AckMessage(String ack_message_uuid) {
        this.ack_message_uuid = ack_message_uuid;
    }
}
