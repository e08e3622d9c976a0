/*
 * Key strings shared by every InvitationBundle read and write, so both directions use the same
 * names; NOTIF_TYPE is the key for one of the two type codes below.
 */
package com.calvofen.sdk.push.center.management;

public class Constants {

    public static final String CONF_ID = "ConfId";
    public static final String CONF_ALIAS = "ConfAlias";
    public static final String INVITER_ID = "UserId";
    public static final String INVITER_EXTERNAL_ID = "ExternalId";
    public static final String INVITER_NAME = "DisplayName";
    public static final String INVITER_URL = "AvatarUrl";
    public static final String NOTIF_TYPE = "NotifType";
    public static final String NOTIF_TYPE_INVITATION_RECEIVED = "1";
    public static final String NOTIF_TYPE_LOCAL_CONFERENCE_DESTROYED = "5";
}
