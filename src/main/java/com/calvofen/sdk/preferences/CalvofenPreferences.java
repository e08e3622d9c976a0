/*
 * Wraps one private SharedPreferences file behind static calls: a device identifier made on first
 * request, the signed-in user's id, the user info as JSON, and the login cookie. Every call goes
 * through the static field that init fills, so any call before init throws NullPointerException.
 * Writes use apply(), which updates the in-memory values at once and saves to disk in the
 * background.
 */
package com.calvofen.sdk.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvofen.sdk.factories.EventsFactory;
import com.calvofen.sdk.json.ParticipantInfo;

import java.util.UUID;

/**
 * What the SDK keeps on the device: a device identifier made once, the signed-in user's id, info
 * and login cookie. init must run first.
 */
public final class CalvofenPreferences {
    private static final String NAME = "calvofen_sdk";
    private static final String DEVICE_IDENTIFIER = "device_identifier";
    private static final String ID = "id";
    private static final String EXTERNAL_USER_INFO = "external_user_info";
    private static final String LOGIN_COOKIE = "login_cookie";

    /**
     * Set by init; AbstractCalvofenSDK's constructor calls init with the application context.
     */
    private static SharedPreferences preferences;

    private CalvofenPreferences() {
    }

    public static void init(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized so two first calls cannot each make and store a different identifier. The first
     * call stores a random UUID, and every later call reads that same one back.
     */
    public static synchronized String deviceIdentifier() {
        String identifier = preferences.getString(DEVICE_IDENTIFIER, null);
        if (null == identifier) {
            identifier = UUID.randomUUID().toString();
            preferences.edit().putString(DEVICE_IDENTIFIER, identifier).apply();
        }
        return identifier;
    }

    public static void setId(String id) {
        preferences.edit().putString(ID, id).apply();
    }

    public static String id() {
        // Null until setId has stored an id.
        return preferences.getString(ID, null);
    }

    public static void setExternalUserInfo(ParticipantInfo participantInfo) {
        // Stored as the JSON text that EventsFactory.getJson gives; nothing in this class reads it
        // back.
        preferences.edit().putString(EXTERNAL_USER_INFO, EventsFactory.getJson(participantInfo)).apply();
    }

    public static void saveLoginCookie(String cookie) {
        preferences.edit().putString(LOGIN_COOKIE, cookie).apply();
    }
}
