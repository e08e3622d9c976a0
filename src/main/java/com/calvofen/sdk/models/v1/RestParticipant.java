/*
 * Jackson fills it from a REST answer and skips unknown keys. ConferenceService.join hands each
 * participant in the join answer to the participant factory.
 */
package com.calvofen.sdk.models.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A participant in a REST answer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RestParticipant {
    public String participantId;
    public String name;
    public String externalId;
    public String avatarUrl;

    public String getParticipantId() {
        return participantId;
    }

    public String getName() {
        return name;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
