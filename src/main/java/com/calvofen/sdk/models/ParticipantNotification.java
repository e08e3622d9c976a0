/*
 * Carries a participant's id, info and status as one value. The fields are set once by the public
 * constructor and then only read through getters, since no setters exist.
 */
package com.calvofen.sdk.models;

import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.v1.ConferenceParticipantStatus;

public class ParticipantNotification {

    private String id;
    private ParticipantInfo participantInfo;
    private ConferenceParticipantStatus status;

    private ParticipantNotification() {
    }

    /**
     * Chains to the private no-argument constructor before assigning; any argument may be null,
     * because nothing here checks them.
     */
    public ParticipantNotification(String id, ParticipantInfo participantInfo, ConferenceParticipantStatus status) {
        this();
        this.id = id;
        this.participantInfo = participantInfo;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public ParticipantInfo getInfo() {
        return participantInfo;
    }

    public ConferenceParticipantStatus getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // The id is quoted, but participantInfo and status are appended through their own toString
        // output, or as "null".
        return "Participant{" +
                "id='" + id + '\'' +
                ", participantInfo=" + participantInfo +
                ", status=" + status +
                '}';
    }
}
