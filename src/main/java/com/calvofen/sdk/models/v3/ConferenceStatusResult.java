/*
 * Wraps a REST conference status result in a subclass that copies the base object's fields and
 * keeps a participant factory, then builds Participant objects on demand from the raw
 * SdkParticipant entries. Each getConferenceUsers call creates new objects through the factory,
 * sets each one's status from its status string, and returns a fresh list. getType replaces a null
 * type with an empty string.
 */
package com.calvofen.sdk.models.v3;

import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.ParticipantFactory;
import com.calvofen.sdk.models.v1.ConferenceParticipantStatus;
import com.calvofen.sdk.models.v1.SdkParticipant;

import java.util.ArrayList;
import java.util.List;

public class ConferenceStatusResult extends com.calvofen.sdk.events.restapi.ConferenceStatusResult {
    private final ParticipantFactory participantFactory;

    /**
     * Copies the fields one at a time rather than delegating, so later reassignment of the
     * source's fields is not seen here; the participants list itself is shared by reference, not
     * copied.
     */
    public ConferenceStatusResult(com.calvofen.sdk.events.restapi.ConferenceStatusResult result, ParticipantFactory participantFactory) {
        this.conferenceAlias = result.conferenceAlias;
        this.conferenceId = result.conferenceId;
        this.isLive = result.isLive;
        this.participants = result.participants;
        this.startTimestamp = result.startTimestamp;
        this.type = result.type;

        this.participantFactory = participantFactory;
    }

    @Override
    public List<Participant> getConferenceUsers() {
        List<Participant> list = new ArrayList<>();

        // A participant that fails, such as one with null metadata, is left out and the loop goes
        // on. A list is always returned, never null.
        if (null != this.participants) {
            for (SdkParticipant participant : this.participants) {
                try {
                    // The factory gets the user id plus the external name, external id and photo
                    // URL read from the participant's metadata.
                    Participant participant1 = this.participantFactory.createParticipant(participant.getUserId(),
                            new ParticipantInfo(participant.getMetadata().getExternalName(),
                                    participant.getMetadata().getExternalId(),
                                    participant.getMetadata().getExternalPhotoUrl()));

                    participant1.updateStatus(ConferenceParticipantStatus.fromString(participant.getStatus()));
                    list.add(participant1);
                } catch (Exception e) {
                    // A dropped participant is only printed to standard error, so the caller just
                    // sees a shorter list.
                    e.printStackTrace();
                }
            }
        }

        return list;
    }

    @Override
    public String getType() {
        return null != type ? type : "";
    }
}
