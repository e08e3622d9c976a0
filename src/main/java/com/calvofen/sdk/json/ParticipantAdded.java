/*
 * Event for a participant added to a conference, chosen when "type" is "ParticipantAdded". The id
 * keys arrive in snake_case, user_id and conference_id and conference_alias, and are mapped onto
 * camelCase fields. The other fields use their own names as keys.
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.PARTICIPANT_ADDED;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.models.v1.MetaData;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(PARTICIPANT_ADDED)
public class ParticipantAdded extends Event {
    /**
     * The user's identification.
     */
    @JsonProperty("user_id")
    public String participantId;

    @JsonProperty("conference_id")
    public String conferenceId;

    /**
     * Boxed, so a missing key stays null instead of becoming false.
     */
    @JsonProperty("audio")
    public Boolean audio;

    /**
     * Reads null as false, so callers need no null check.
     */
    public boolean isAudio() {
        return null != audio && audio;
    }

    @SuppressWarnings("unused")
    public String status;
    /**
     * Participant external id if exists
     */
    public String externalId;

    /**
     * Client full name
     */
    public String name;

    /**
     * url the client avatar image
     */
    public String avatarUrl;

    /**
     * Participant type
     */
    @JsonProperty("participantType")
    public String participantType;

    public MetaData metadata;

    @JsonProperty("conference_alias")
    public String conferenceAlias;

    /**
     * Returns the same constant that Event's subtype list uses for this class.
     */
    @Override
    public String getType() {
        return PARTICIPANT_ADDED;
    }
}
