/*
 * A SuccessEvent, built without a message, carrying the invited participants.
 */
package com.calvofen.sdk.events.sdk;

import com.calvofen.sdk.events.SuccessEvent;
import com.calvofen.sdk.models.Participant;

public class ConferenceParticipantsInvitedResult extends SuccessEvent {
    public Iterable<Participant> conferenceParticipants;

    public ConferenceParticipantsInvitedResult(Iterable<Participant> conferenceParticipants) {
        // The given iterable is kept as is, so later changes to it show through here.
        this.conferenceParticipants = conferenceParticipants;
    }
}
