/*
 * An invitation event built from an InternalInvitationReceivedEvent: the constructor copies its
 * fields and attaches a Participant standing for the inviter. The alias(), id() and type()
 * accessors prefer the top-level fields and fall back to the nested Conference. They stay usable
 * when only one of the two is filled.
 */
package com.calvofen.sdk.json;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calvofen.sdk.events.websocket.InternalInvitationReceivedEvent;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.v1.Conference;
import com.calvofen.sdk.models.v1.ConferenceType;
import com.calvofen.sdk.utils.Opt;

public class InvitationReceivedEvent extends Event {
    @Override
    public String getType() {
        return "InvitationReceivedEvent";
    }

    @JsonProperty("confToken")
    public String conference_token;

    @JsonProperty("conferenceInfo")
    public Conference conference;

    public String conferenceId;

    @JsonProperty("confAlias")
    public String conferenceAlias;

    /**
     * The user's identification.
     */
    @JsonProperty("userId")
    public String userId;

    @JsonProperty("participantId")
    public String participantId;

    /**
     * Participant external id if exists
     */
    @JsonProperty("externalId")
    public String externalId;
    @JsonProperty("externalName")
    public String externalName;
    @JsonProperty("externalAvatarUrl")
    public String externalAvatarUrl;

    /**
     * The user object that initiated the invitation towards the recipient.
     */
    public InternalInvitationReceivedEvent.ParticipantInviter inviter;

    public Participant inviterParticipantRepresentation;

    /**
     * Copies field by field, so objects such as inviter and conference are the same references the
     * original event holds. getInviter returns the representation argument rather than the raw
     * inviter field.
     */
    public InvitationReceivedEvent(InternalInvitationReceivedEvent originalEvent, Participant representation) {
        this.conferenceId = originalEvent.conferenceId;
        this.conferenceAlias = originalEvent.conferenceAlias;
        this.userId = originalEvent.userId;
        this.participantId = originalEvent.participantId;
        this.externalId = originalEvent.externalId;
        this.externalName = originalEvent.externalName;
        this.externalAvatarUrl = originalEvent.externalAvatarUrl;
        this.inviter = originalEvent.inviter;
        this.conference = originalEvent.conference;
        this.conference_token = originalEvent.conference_token;

        this.inviterParticipantRepresentation = representation;
    }

    public Participant getInviter() {
        return inviterParticipantRepresentation;
    }

    public String alias() {
        // TextUtils.isEmpty treats null and "" alike, so an empty top-level alias falls through to
        // the alias held by conference. With conference null, the Opt chain ends with orNull.
        if (!TextUtils.isEmpty(this.conferenceAlias)) {
            return this.conferenceAlias;
        }

        return Opt.of(this.conference).then(Conference::getConferenceAlias).orNull();
    }

    public String id() {
        // Same order as alias(), but the fallback chain ends with or(""), so its last resort is an
        // empty string rather than null.
        if (!TextUtils.isEmpty(this.conferenceId)) {
            return this.conferenceId;
        }

        return Opt.of(this.conference).then(Conference::getConferenceId).or("");
    }

    public ConferenceType type() {
        // Without a conference or its type id, the result defaults to SDK_CONF. Otherwise the id
        // is mapped through ConferenceType.fromId.
        if (this.conference != null && this.conference.getConferenceType() != null) {
            return ConferenceType.fromId(this.conference.getConferenceType());
        }

        return ConferenceType.SDK_CONF;
    }
}
