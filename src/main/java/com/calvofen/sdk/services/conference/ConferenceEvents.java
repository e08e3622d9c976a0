/*
 * Turns internal websocket events into public SDK events on the injected EventBus, handled on the
 * main thread. An invitation is reposted with an inviter Participant built from its id and info.
 * An active speaker change is split into known participants of the conference and the remaining
 * speaker ids. The instance receives nothing until it is registered on a bus carrying the internal
 * events, which the constructor does not do.
 */
package com.calvofen.sdk.services.conference;

import com.calvofen.sdk.events.v3.ActiveSpeakerChangeEvent;
import com.calvofen.sdk.events.websocket.InternalActiveSpeakerChangeEvent;
import com.calvofen.sdk.events.websocket.InternalInvitationReceivedEvent;
import com.calvofen.sdk.json.InvitationReceivedEvent;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.ParticipantFactory;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.utils.Map;
import com.calvofen.sdk.utils.Opt;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConferenceEvents {

    private final ConferenceService conferenceService;
    private final ParticipantFactory participantFactory;
    private final EventBus eventBus;

    public ConferenceEvents(ConferenceService conferenceService, ParticipantFactory participantFactory, EventBus eventBus) {
        this.conferenceService = conferenceService;
        this.participantFactory = participantFactory;
        this.eventBus = eventBus;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InternalInvitationReceivedEvent event) {
        final String inviterId = event.getInviterId();
        Participant inviter = null;
        // Without an inviter id the public event is built with a null inviter.
        if (inviterId != null) {
            inviter = participantFactory.createParticipant(inviterId, event.getInviterParticipantInfo());
        }
        InvitationReceivedEvent invitationReceivedEvent = new InvitationReceivedEvent(event, inviter);
        eventBus.post(invitationReceivedEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InternalActiveSpeakerChangeEvent internalEvent) {
        // Events with no conference id are dropped without posting anything.
        if (internalEvent.conferenceId == null) {
            return;
        }
        // The conference must be known to the service, since its participants are read straight
        // away.
        final Conference conference = conferenceService.getConference(internalEvent.conferenceId);
        final List<String> activeSpeakers = Opt.of(internalEvent.activeSpeakers).or(new ArrayList<>());
        // Keeps conference participants whose id is in the speaker list, in the conference's
        // participant order.
        final List<Participant> existingActiveParticipants =
                Map.filter(conference.getParticipants(), (participant) -> activeSpeakers.contains(participant.getId()));
        // speakers not matching any known participant of the conference
        final List<String> possibleNotAvailableUsesInPreviousList =
                Map.filter(activeSpeakers, userId -> {
                    // Null ids are dropped; e.g. speakers [a, b, null] with participants a and c
                    // give known [a] and unmatched [b].
                    if (userId == null) return false;
                    for (Participant participant : existingActiveParticipants) {
                        if (userId.equals(participant.getId())) {
                            return false;
                        }
                    }
                    return true;
                });
        final ActiveSpeakerChangeEvent e = new ActiveSpeakerChangeEvent(conference,
                existingActiveParticipants,
                possibleNotAvailableUsesInPreviousList);
        eventBus.post(e);
    }
}
