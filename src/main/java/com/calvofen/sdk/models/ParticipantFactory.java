/*
 * Builds Participant objects from several source shapes: an id with info, a conference user, info
 * alone, or REST and SDK participant records. Each one gets the same InteractorImpl given at
 * construction. The REST and SDK paths copy the name, external id and avatar or photo URL into a
 * new ParticipantInfo. The REST and info-only paths call a constructor that takes no status.
 */
package com.calvofen.sdk.models;

import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.v1.ConferenceParticipantStatus;
import com.calvofen.sdk.models.v1.ConferenceUser;
import com.calvofen.sdk.models.v1.RestParticipant;
import com.calvofen.sdk.models.v1.SdkParticipant;

public class ParticipantFactory {
    private InteractorImpl instance;

    public ParticipantFactory(InteractorImpl instance) {
        this.instance = instance;
    }

    /**
     * The status is fixed to UNKNOWN because the caller supplies only an id and info.
     */
    public Participant createParticipant(String id, ParticipantInfo participantInfo) {
        return new Participant(id, participantInfo, ConferenceParticipantStatus.UNKNOWN, instance);
    }

    public Participant createParticipant(ConferenceUser conferenceUser) {
        return new Participant(
                conferenceUser.getUserId(),
                conferenceUser.getParticipantInfo(),
                conferenceUser.getConferenceStatus(),
                instance);
    }

    /**
     * No id is known here, so null is passed and no status is given.
     */
    public Participant createParticipant(ParticipantInfo participantInfo) {
        return new Participant(null, participantInfo, instance);
    }

    /**
     * No status is read from the REST record; only its id, name, external id and avatar URL are
     * used.
     */
    public Participant createParticipant(RestParticipant participant) {
        return new Participant(participant.getParticipantId(),
                new ParticipantInfo(participant.getName(), participant.getExternalId(), participant.getAvatarUrl())
                , instance);
    }

    /**
     * Metadata must be non-null. A status string that matches no constant, or none, reads as
     * UNKNOWN.
     */
    public Participant createParticipant(SdkParticipant participant) {
        return new Participant(participant.getUserId(),
                new ParticipantInfo(participant.getMetadata().getExternalName(),
                        participant.getMetadata().getExternalId(),
                        participant.getMetadata().getExternalPhotoUrl()
                ),
                ConferenceParticipantStatus.fromString(participant.getStatus()), instance);
    }

    /**
     * Passed to every Participant built here. It answers, for a given participant, whether it is
     * local and whether its audio is received or transmitted.
     */
    public interface InteractorImpl {
        boolean isLocal(Participant participant);

        boolean isReceivingAudio(Participant participant);

        boolean isTransmittingAudio(Participant participant);
    }
}
