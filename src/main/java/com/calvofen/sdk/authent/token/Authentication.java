package com.calvofen.sdk.authent.token;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class Authentication {
    private Authentication() {
    }

    /**
     * The HTTP Basic authorization value for the consumer key and secret.
     */
    public static String basicAuthHeaderValue(String key, String secret) {
        String credentials = key + ":" + secret;
        // For key "a" and secret "b" this gives "Basic YTpi"; NO_WRAP keeps line breaks out of the
        // header.
        return "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
