/*
 * Lists the conference permissions and lets Jackson build each one from its exact constant name.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum ConferencePermission {
    INVITE, KICK, UPDATE_PERMISSIONS, JOIN, SEND_AUDIO, SEND_VIDEO, SHARE_SCREEN, SHARE_VIDEO,
    SHARE_FILE, SEND_MESSAGE,RECORD, STREAM;

    @JsonCreator
    public static ConferencePermission fromString(String key) {
        try {
            // The match is case-sensitive: "JOIN" gives JOIN, but "join" or any unknown name
            // becomes null instead of failing the parse.
            return ConferencePermission.valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
