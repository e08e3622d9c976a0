/*
 * Deprecated event read from JSON under the type name ConferenceStatusUpdated, which getType also
 * returns, carrying a conference's live flag, id, alias, start time and raw participant list.
 * asParticipants converts the raw SdkParticipant entries into ConferenceUser objects on demand.
 */
package com.calvofen.sdk.events.success;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.json.Event;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.v1.ConferenceUser;
import com.calvofen.sdk.models.v1.SdkParticipant;
import com.calvofen.sdk.utils.DeprecatedSince;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("ConferenceStatusUpdated")
@DeprecatedSince("3.6")
@Deprecated
public class SubscribedConferenceUpdatedEvent extends Event {
    public boolean isLive;

    public List<SdkParticipant> participants;

    public String conferenceId;

    /**
     * Builds a new list on each call, and a null participants field gives an empty list instead of
     * null. Each participant's metadata must be non-null, because its external name, id and photo
     * URL are read without checks. The second ConferenceUser constructor argument is always passed
     * as null.
     */
    public List<ConferenceUser> asParticipants() {
        List<ConferenceUser> list = new ArrayList<>();
        if (null != participants) {
            for (SdkParticipant participant : participants) {
                ConferenceUser user = new ConferenceUser(participant.getUserId(), null, new ParticipantInfo(participant.getMetadata().getExternalName(),
                        participant.getMetadata().getExternalId(),
                        participant.getMetadata().getExternalPhotoUrl()));

                user.setStatus(participant.getStatus());
                list.add(user);
            }
        }
        return list;
    }

    public String conferenceAlias;

    public long startTimestamp;

    @Override
    public String getType() {
        // Must match the JsonTypeName value so the declared type name and the runtime type agree.
        return "ConferenceStatusUpdated";
    }

}
