package com.calvofen.sdk.authent.token;

/**
 * Asked for an access token, when none is known yet or when forced because the last one expired.
 */
public interface RefreshTokenCallback {
    /**
     * Answer through the callback once, with ok or error.
     */
    void onRequired(boolean forced, TokenCallback callback);
}
