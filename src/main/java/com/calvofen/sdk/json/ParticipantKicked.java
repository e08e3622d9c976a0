/*
 * Event for a participant removed from a conference, chosen when "type" is "ParticipantKicked". It
 * carries the participant's identity, display details, metadata and the conference ids.
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.PARTICIPANT_KICKED;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.models.v1.MetaData;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(PARTICIPANT_KICKED)
public class ParticipantKicked extends Event {

    /**
     * The user's identification.
     */
    @JsonProperty("userId")
    public String participantId;

    /**
     * Unlike ParticipantAdded and ParticipantUpdated, this class reads camelCase keys:
     * conferenceId here, and userId for participantId above.
     */
    public String conferenceId;

    public String dolbyVoiceId;

    /**
     * Boxed and without a helper such as isAudio, so a missing key leaves null. Unboxing it
     * directly would throw NullPointerException.
     */
    public Boolean audio;

    /**
     * Participant external id if exists
     */
    public String externalId;

    /**
     * Name of the participant.
     */
    public String name;

    /**
     * The avatar url of the user
     */
    public String avatarUrl;

    /**
     * Participant type
     */
    public String participantType;
    public MetaData metadata;
    public String conferenceAlias;

    @Override
    public String getType() {
        return PARTICIPANT_KICKED;
    }
}
