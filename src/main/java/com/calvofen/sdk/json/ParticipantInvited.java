/*
 * Pairs a ParticipantInfo with the set of ConferencePermission values granted to it, exposed
 * through getters and setters.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParticipantInvited {
    private ParticipantInfo participant;
    /**
     * Stays null until setPermissions is called, since the constructor takes only the participant.
     * A null element can appear when ConferencePermission.fromString meets an unknown name.
     */
    private Set<ConferencePermission> permissions;

    public ParticipantInvited(ParticipantInfo participant) {
        this.participant = participant;
    }

    public ParticipantInfo getParticipant() {
        return participant;
    }

    public void setParticipant(ParticipantInfo participant) {
        this.participant = participant;
    }

    public Set<ConferencePermission> getPermissions() {
        return permissions;
    }

    public void setPermissions(Set<ConferencePermission> permissions) {
        this.permissions = permissions;
    }
}
