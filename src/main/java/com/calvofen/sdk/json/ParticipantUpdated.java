/*
 * Event for a change to a participant, chosen when "type" is "ParticipantUpdated". It uses the
 * same snake_case id keys as ParticipantAdded but carries no metadata or conference alias.
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.PARTICIPANT_UPDATED;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(PARTICIPANT_UPDATED)
public class ParticipantUpdated extends Event {
    /**
     * The user's identification.
     */
    @JsonProperty("user_id")
    public String participantId;

    @JsonProperty("conference_id")
    public String conferenceId;

    @JsonProperty("audio")
    public Boolean audio;

    /**
     * Gives true only when the JSON holds true; a missing or null audio value gives false.
     */
    public boolean isAudio() {
        return null != audio && audio;
    }

    @JsonProperty("status")
    public String status;

    @JsonProperty("externalId")
    public String externalId;

    @JsonProperty("name")
    public String name;

    @JsonProperty("avatarUrl")
    public String avatarUrl;

    @JsonProperty("participantType")
    public String participantType;

    @Override
    public String getType() {
        return PARTICIPANT_UPDATED;
    }
}
