package com.calvofen.sdk.authent.token;

/**
 * Given to the app when a token is needed: exactly one of ok or error answers.
 */
public interface TokenCallback {
    void ok(String accessToken);

    /**
     * Answer with this when no token could be had, instead of ok.
     */
    void error(Throwable error);
}
