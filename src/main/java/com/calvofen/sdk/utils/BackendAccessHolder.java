package com.calvofen.sdk.utils;

import com.calvofen.sdk.authent.token.RefreshTokenCallback;

/**
 * How the app signs in: a consumer key and secret, or an access token with its refresh callback.
 */
public class BackendAccessHolder {
    /**
     * Public mutable fields; this class checks none of them.
     */
    public String consumerKey;
    public String consumerSecret;
    public String tokenAccess;
    public RefreshTokenCallback tokenRefresh;
}
