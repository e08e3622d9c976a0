/*
 * Holds two credentials: an access token got from the subclass, and a user token got by identify.
 * sign() uses the user token whenever one is held, else the access token, refreshing it under the
 * object's lock when missing or forced. The authenticator retries a refused request once with a
 * forced refresh while no user token is held; with one it notifies the expiration listeners
 * instead. retrieve() and logout() use the services stored by initService(), and retrieve() also
 * the info from setUserInfo(), so those come first.
 */
package com.calvofen.sdk.authent.token;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.authent.endpoints.IAuthentServiceLogin;
import com.calvofen.sdk.authent.endpoints.IAuthentServiceLogout;
import com.calvofen.sdk.authent.exceptions.AuthentExceptionListener;
import com.calvofen.sdk.authent.exceptions.IdentifyUserTokenException;
import com.calvofen.sdk.authent.models.TokenResponse;
import com.calvofen.sdk.authent.models.UserInfoBody;
import com.calvofen.sdk.authent.models.UserTokenResponse;
import com.calvofen.sdk.authent.user_agent.UserAgentHelper;
import com.calvofen.sdk.logger.CalvofenLogger;
import com.calvofen.sdk.utils.HttpHelper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs the SDK's requests: with the access token until the user is identified, then with the
 * user's token. A refused access token is refreshed once.
 */
public abstract class TokenResponseProvider {
    private static final String AUTHORIZATION = "Authorization";

    private final String versionName;
    private final AuthentExceptionListener exceptionListener;
    private final CalvofenLogger logger = new CalvofenLogger(getClass().getSimpleName());
    private final List<TokenExpirationListener> expirationListeners = new CopyOnWriteArrayList<>();
    protected TokenResponse tokenResponse;
    private UserInfoBody userInfo;
    /**
     * Volatile because it is read without the lock in sign() and the authenticator, and written
     * from HTTP callbacks and the reset methods.
     */
    private volatile UserTokenResponse userToken;
    private IAuthentServiceLogin identifyWithAuthenticator;
    private IAuthentServiceLogout logoutService;

    public TokenResponseProvider(String versionName, AuthentExceptionListener exceptionListener) {
        this.versionName = versionName;
        this.exceptionListener = exceptionListener;
    }

    protected void log(String message) {
        logger.d(message);
    }

    /**
     * A new access token, or null when none could be had.
     */
    public abstract TokenResponse refreshTokenResponse(boolean force) throws Throwable;

    /**
     * The access token to start with.
     */
    protected abstract Promise<TokenResponse> retrieveTokenResponse();

    protected abstract Request.Builder addHeader(Request.Builder requestBuilder);

    /**
     * Sends the intercepted request signed, with the SDK's user agent.
     */
    public Response executeResponse(Interceptor.Chain chain, String builderName, boolean isLogout) throws IOException {
        // Never forces a refresh: the access token is fetched here only when none is held yet.
        return chain.proceed(sign(chain.request().newBuilder(), false).build());
    }

    /**
     * A client whose requests may be refused for an expired access token gets it refreshed and the
     * request sent again, once; a refused user token is told to the expiration listeners.
     */
    public void configureOkHttpClientBuilder(OkHttpClient.Builder builder, boolean withAuthenticator) {
        if (!withAuthenticator) {
            return;
        }
        builder.authenticator((route, response) -> {
            // A prior response means this request is already a retry, so returning null stops
            // OkHttp from trying again; this is what limits it to one refresh.
            if (null != response.priorResponse()) {
                return null;
            }
            // With a user token a refresh cannot help, since sign() would resend the same user
            // token, so listeners are told and the refused response goes back to the caller.
            if (null != userToken) {
                for (TokenExpirationListener listener : expirationListeners) {
                    listener.onTokenExpired();
                }
                return null;
            }
            return sign(response.request().newBuilder(), true).build();
        });
    }

    private Request.Builder sign(Request.Builder builder, boolean refresh) throws IOException {
        // A held user token always wins, so refresh has no effect then and no access token is
        // fetched.
        String token = null != userToken ? userToken.getJwtUserToken() : accessToken(refresh);
        if (null != token) {
            builder.header(AUTHORIZATION, "Bearer " + token);
        }
        return addHeader(UserAgentHelper.setUserAgent(builder, versionName));
    }

    /**
     * Synchronized so concurrent unforced callers wait for one refresh and then reuse its token;
     * forced callers still refresh each in turn.
     */
    private synchronized String accessToken(boolean refresh) throws IOException {
        // Example: the first request finds tokenResponse null and calls
        // refreshTokenResponse(false); an authenticator retry passes true and always refreshes.
        if (refresh || null == tokenResponse || null == tokenResponse.access_token) {
            try {
                TokenResponse refreshed = refreshTokenResponse(refresh);
                if (null != refreshed) {
                    tokenResponse = refreshed;
                }
            } catch (Throwable error) {
                exceptionListener.onException(error);
                // The listener hears of every failure first; non-IO errors are wrapped because the
                // interceptor and authenticator paths may only throw IOException.
                throw error instanceof IOException ? (IOException) error : new IOException(error);
            }
        }
        return null == tokenResponse ? null : tokenResponse.access_token;
    }

    public void initService(IAuthentServiceLogin withAuthenticator, IAuthentServiceLogin withoutAuthenticator,
                            IAuthentServiceLogout logout) {
        this.identifyWithAuthenticator = withAuthenticator;
        this.logoutService = logout;
    }

    public void setUserInfo(UserInfoBody userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Identifies the user with the info set, which gives the user's token and socket address.
     */
    public Promise<UserTokenResponse> retrieve() {
        return new Promise<>(solver -> retrieveTokenResponse()
                .then(token -> {
                    // A token already got through a refresh is kept; the retrieved one only fills
                    // a gap.
                    if (null == tokenResponse || null == tokenResponse.access_token) {
                        tokenResponse = token;
                    }
                    HttpHelper.enqueue(identifyWithAuthenticator.identify(userInfo), (response, body, error) -> {
                        if (null != error) {
                            solver.reject(error);
                        } else if (null == body || null == body.getJwtUserToken()) {
                            solver.reject(new IdentifyUserTokenException("No user token in the answer"));
                        } else {
                            userToken = body;
                            solver.resolve(body);
                        }
                    });
                })
                .error(solver::reject));
    }

    public Promise<Boolean> logout() {
        return new Promise<>(solver -> HttpHelper.enqueue(logoutService.logout(), (response, body, error) -> {
            if (null != error) {
                solver.reject(error);
            } else {
                // The user token is cleared only when logout succeeds; on error, requests keep
                // using it.
                userToken = null;
                solver.resolve(true);
            }
        }));
    }

    public String getToken() {
        return null == tokenResponse ? null : tokenResponse.access_token;
    }

    public String getJwtToken() {
        return null == userToken ? null : userToken.getJwtUserToken();
    }

    public String getSocketUrl() {
        return null == userToken ? null : userToken.getSocketUrl();
    }

    /**
     * Forgets the user's session, keeping the access token.
     */
    public void resetCalvofenHttp() {
        userToken = null;
        userInfo = null;
    }

    public void cleanUserSession(String participantId) {
        // A null participant id clears any session; otherwise only the matching user's, and
        // nothing when no user token is held.
        if (null != userToken && (null == participantId || participantId.equals(userToken.getId()))) {
            resetCalvofenHttp();
        }
    }

    public void registerTokenExpirationListener(TokenExpirationListener listener) {
        // Copy-on-write list, so the authenticator can iterate on an OkHttp thread while listeners
        // are added.
        expirationListeners.add(listener);
    }
}
