/*
 * Invitation event read from JSON, where several fields arrive under short or alternate property
 * names. Inviter details can come either as top-level fields or inside a nested inviter object.
 * getInviterId and getInviterParticipantInfo merge the two sources, preferring top-level values
 * and falling back to the nested ParticipantInviter, then turn empty results into null or "".
 */
package com.calvofen.sdk.events.websocket;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.json.Event;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.v1.Conference;
import com.calvofen.sdk.utils.Opt;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("InvitationReceivedEvent")
public class InternalInvitationReceivedEvent extends Event {

    @JsonProperty("conferenceInfo")
    public Conference conference;

    @JsonProperty("confAlias")
    public String conferenceAlias;

    @JsonProperty("confToken")
    public String conference_token;

    public String conferenceId;

    @JsonProperty("participantId")
    public String participantId;

    @JsonProperty("externalId")
    public String externalId;

    public ParticipantInviter inviter;

    @JsonProperty("userId")
    public String userId;

    @JsonProperty("externalName")
    public String externalName;

    @JsonProperty("externalAvatarUrl")
    public String externalAvatarUrl;

    /**
     * Prefers participantId, then userId, then the nested inviter's participantId, and returns
     * null instead of an empty string. An empty participantId is kept over userId, so userId is
     * used only when participantId is null. Example: participantId null, userId "" and
     * inviter.participantId "u1" gives "u1".
     */
    public String getInviterId() {
        String id = Opt.of(participantId).or(this.userId);

        if (null != inviter && TextUtils.isEmpty(id)) {
            id = Opt.of(inviter.participantId).orNull();
        }

        if (TextUtils.isEmpty(id)) return null;
        return id;
    }

    @Override
    public String getType() {
        return "InvitationReceivedEvent";
    }

    /**
     * Nested inviter details, where the JSON property userId is stored as participantId. The
     * four-argument constructor also copies externalName into nickName.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public class ParticipantInviter {
        @JsonProperty("userId")
        public String participantId;

        public String externalId;

        public String externalAvatarUrl;

        public String externalName;

        public String nickName;

        public ParticipantInviter() {

        }

        public ParticipantInviter(String participantId, String externalId, String externalAvatarUrl, String externalName) {
            this();
            this.participantId = participantId;
            this.externalId = externalId;
            this.externalAvatarUrl = externalAvatarUrl;
            this.externalName = externalName;
            nickName = externalName;
        }
    }

    /**
     * Fills externalId, externalName and externalAvatarUrl from the top-level fields first, and
     * from the inviter only when the top-level value is null or empty. For the name, the inviter's
     * nickName is tried after its externalName, and "" is used if both are null.
     */
    public ParticipantInfo getInviterParticipantInfo() {
        String externalId = Opt.of(this.externalId).orNull();
        String externalAvatarUrl = Opt.of(this.externalAvatarUrl).orNull();
        String externalName = Opt.of(this.externalName).orNull();

        if (null != inviter) {
            if (TextUtils.isEmpty(externalId)) {
                externalId = Opt.of(inviter.externalId).orNull();
            }

            if (TextUtils.isEmpty(externalName)) {
                externalName = Opt.of(inviter.externalName).or(Opt.of(inviter.nickName).or(""));
            }

            if (TextUtils.isEmpty(externalAvatarUrl)) {
                externalAvatarUrl = Opt.of(inviter.externalAvatarUrl).orNull();
            }
        }

        // When an inviter is set, the name is at least "" and so never null. Null is therefore
        // returned only when no inviter is set and all three top-level fields are null. Otherwise
        // every empty value is replaced by "".
        if (null == externalId && null == externalName && null == externalAvatarUrl) {
            return null;
        }

        if (TextUtils.isEmpty(externalId)) {
            externalId = "";
        }

        if (TextUtils.isEmpty(externalName)) {
            externalName = "";
        }

        if (TextUtils.isEmpty(externalAvatarUrl)) {
            externalAvatarUrl = "";
        }

        return new ParticipantInfo(externalName, externalId, externalAvatarUrl);
    }
}
