/*
 * Active-speaker update carrying the conference and speaking participants as objects. Its
 * constructor also derives the deprecated string fields conferenceId and activeSpeakers from those
 * objects, so both forms describe the same speakers.
 */
package com.calvofen.sdk.events.v3;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.utils.DeprecatedSince;
import com.calvofen.sdk.utils.Map;
import com.calvofen.sdk.utils.Opt;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActiveSpeakerChangeEvent {

    public Conference conference;

    /**
     * DEPRECATED: use Conference
     */
    @DeprecatedSince("3.6")
    @Deprecated
    public String conferenceId;


    public List<Participant> activeParticipants;

    /**
     * DEPRECATED: use Participant
     */
    @DeprecatedSince("3.6")
    @Deprecated
    public List<String> activeSpeakers;

    /**
     * A list of user id that don't exist in the conference
     */
    public List<String> unknownActiveSpeakers;

    public ActiveSpeakerChangeEvent(Conference conference, List<Participant> activeParticipants, List<String> unknownActiveSpeakers) {
        this.conference = conference;
        // Through the Opt chain, a null conference or a null id becomes "", so conferenceId is not
        // null after construction.
        conferenceId = Opt.of(conference).then(Conference::getId).or("");

        this.activeParticipants = activeParticipants;

        // Produces one id per participant in the same order. A null participant or id maps to "",
        // which keeps each position aligned with activeParticipants.
        activeSpeakers = Map.map(activeParticipants, participant -> Opt.of(participant).then(Participant::getId).or(""));

        this.unknownActiveSpeakers = unknownActiveSpeakers;
    }
}
