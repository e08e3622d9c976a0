/*
 * Holds a conference invitation (conference id, optional alias and inviter) and converts it to and
 * from an Android Bundle or a String map. The Bundle and Map constructors read keys from Constants
 * and pass them to the six-argument constructor, which wraps the inviter in a
 * ParticipantNotification. asMap and asBundle write the same keys back, so each output can rebuild
 * the invitation through the matching constructor.
 */
package com.calvofen.sdk.push.center.invitation;

import android.os.Bundle;

import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.ParticipantNotification;
import com.calvofen.sdk.models.v1.ConferenceParticipantStatus;
import com.calvofen.sdk.utils.Opt;

import java.util.HashMap;
import java.util.Map;

import static com.calvofen.sdk.push.center.management.Constants.CONF_ALIAS;
import static com.calvofen.sdk.push.center.management.Constants.CONF_ID;
import static com.calvofen.sdk.push.center.management.Constants.INVITER_EXTERNAL_ID;
import static com.calvofen.sdk.push.center.management.Constants.INVITER_ID;
import static com.calvofen.sdk.push.center.management.Constants.INVITER_NAME;
import static com.calvofen.sdk.push.center.management.Constants.INVITER_URL;

public class InvitationBundle {
    public String conferenceId;
    public String conferenceAlias;
    public ParticipantNotification inviter;

    public InvitationBundle(String userId, String userName, String externalId, String conferenceId, String userAvatarUrl) {
        this(userId, userName, externalId, conferenceId, userAvatarUrl, null);
    }

    public InvitationBundle(String inviterId, String inviterName, String inviterExternalId, String conferenceId, String userAvatarUrl, String conferenceAlias) {
        this.conferenceId = conferenceId;
        this.conferenceAlias = conferenceAlias;
        // A null inviterId falls back to an empty string, while name, external id and avatar URL
        // stay null. The status is always UNKNOWN because no key carries one.
        this.inviter = new ParticipantNotification(Opt.of(inviterId).or(""),
                new ParticipantInfo(Opt.of(inviterName).orNull(), Opt.of(inviterExternalId).orNull(), Opt.of(userAvatarUrl).orNull()), ConferenceParticipantStatus.UNKNOWN);
    }

    /**
     * Missing keys read as null through the explicit default, so a Bundle holding only ConfId
     * still builds an invitation.
     */
    public InvitationBundle(Bundle bundle) {
        this(bundle.getString(INVITER_ID, null),
                bundle.getString(INVITER_NAME, null), bundle.getString(INVITER_EXTERNAL_ID, null),
                bundle.getString(CONF_ID, null), bundle.getString(INVITER_URL, null), bundle.getString(CONF_ALIAS, null));
    }

    public InvitationBundle(Map<String, String> bundle) {
        this(get(bundle, INVITER_ID),
                get(bundle, INVITER_NAME), get(bundle, INVITER_EXTERNAL_ID), get(bundle, CONF_ID),
                get(bundle, INVITER_URL), get(bundle, CONF_ALIAS));
    }

    /**
     * Returns null for an absent key, matching the Bundle constructor's default; a map without
     * ConfAlias gives a null conferenceAlias.
     */
    private static String get(Map<String, String> bundle, String key) {
        return bundle.containsKey(key) ? bundle.get(key) : null;
    }

    /**
     * Only non-null values become entries, so absent fields are missing keys that get turns back
     * into null.
     */
    public Map<String, String> asMap() {
        String inviterId = this.inviter.getId();
        String inviterExternalId = Opt.of(inviter.getInfo()).then(ParticipantInfo::getExternalId).orNull();
        String inviterName = Opt.of(inviter.getInfo()).then(ParticipantInfo::getName).orNull();
        String inviterAvatarUrl = Opt.of(inviter.getInfo()).then(ParticipantInfo::getAvatarUrl).orNull();

        Map<String, String> bundle = new HashMap<>();
        if (this.conferenceId != null) {
            bundle.put(CONF_ID, this.conferenceId);
        }

        if (this.conferenceAlias != null) {
            bundle.put(CONF_ALIAS, this.conferenceAlias);
        }

        if (inviterExternalId != null) {
            bundle.put(INVITER_EXTERNAL_ID, inviterExternalId);
        }

        if (inviterId != null) {
            bundle.put(INVITER_ID, inviterId);
        }

        if (inviterName != null) {
            bundle.put(INVITER_NAME, inviterName);
        }

        if (inviterAvatarUrl != null) {
            bundle.put(INVITER_URL, inviterAvatarUrl);
        }

        return bundle;
    }

    /**
     * Unlike asMap, this writes the conference id and every inviter key even when the value is
     * null, and skips only a null alias. A stored null reads back as null through the Bundle
     * constructor, so both forms rebuild the same fields.
     */
    public Bundle asBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(CONF_ID, this.conferenceId);

        if (this.conferenceAlias != null) {
            bundle.putString(CONF_ALIAS, this.conferenceAlias);
        }

        bundle.putString(INVITER_ID, this.inviter.getId());
        bundle.putString(INVITER_EXTERNAL_ID, Opt.of(this.inviter.getInfo()).then(ParticipantInfo::getExternalId).orNull());
        bundle.putString(INVITER_NAME, Opt.of(this.inviter.getInfo()).then(ParticipantInfo::getName).orNull());
        bundle.putString(INVITER_URL, Opt.of(this.inviter.getInfo()).then(ParticipantInfo::getAvatarUrl).orNull());
        return bundle;
    }
}
