/*
 * Jackson fills it from the server's JSON and skips unknown keys. status stays the raw string;
 * ConferenceParticipantStatus.fromString maps such strings, and unknown ones become UNKNOWN.
 */
package com.calvofen.sdk.models.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A participant in a conference status from the server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SdkParticipant {
    public String userId;
    public MetaData metadata;
    public String status;

    public String getUserId() {
        return userId;
    }

    public MetaData getMetadata() {
        return metadata;
    }

    public String getStatus() {
        return status;
    }
}
