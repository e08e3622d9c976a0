package com.calvofen.sdk.authent.token;

/**
 * Told when the backend refuses the user's token: the session must be opened again.
 */
public interface TokenExpirationListener {
    /**
     * Called on the thread of the refused request, which is then not sent again.
     */
    void onTokenExpired();
}
