/*
 * Deprecated event with public fields for a conference's id, alias, type, start time, participants
 * and live flag.
 */
package com.calvofen.sdk.events.restapi;

import com.calvofen.sdk.events.BaseEvent;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.v1.SdkParticipant;
import com.calvofen.sdk.utils.DeprecatedSince;

import java.util.ArrayList;
import java.util.List;

@DeprecatedSince(value = "3.6")
@Deprecated
public class ConferenceStatusResult extends BaseEvent {

    public String conferenceId;
    public String conferenceAlias;
    public String type;
    public long startTimestamp;
    public List<SdkParticipant> participants;
    public boolean isLive;

    public ConferenceStatusResult() {
    }

    /**
     * Returns a fresh empty list on every call, independent of the participants field.
     */
    public List<Participant> getConferenceUsers() {
        return new ArrayList<>();
    }

    @Override
    public String getType() {
        // A null type is reported as an empty string, so callers never get null.
        return null == type ? "" : type;
    }
}
