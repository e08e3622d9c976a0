/*
 * Token provider that holds a fixed access token plus an optional refresh callback.
 * refreshTokenResponse makes concurrent callers share one refresh. The first caller under the lock
 * creates a latch and one-element result arrays and starts the callback, and callers arriving
 * before the latch is cleared reuse them and wait on the same latch. Each caller waits at most 60
 * seconds, after which the creator clears the latch so that the next call starts a new refresh.
 * retrieveTokenResponse returns the stored token as given, and addHeader leaves requests
 * untouched.
 */
package com.calvofen.sdk.authent;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.authent.exceptions.AuthentExceptionListener;
import com.calvofen.sdk.authent.models.TokenResponse;
import com.calvofen.sdk.authent.token.RefreshTokenCallback;
import com.calvofen.sdk.authent.token.TokenCallback;
import com.calvofen.sdk.authent.token.TokenResponseProvider;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

public class OAuthTokenResponseProvider extends TokenResponseProvider {

    /**
     * Token given to setOAuth and returned by retrieveTokenResponse; refreshes write only to their
     * own arrays and never change this field.
     */
    private String tokenAccess;
    private RefreshTokenCallback tokenRefresh;
    /**
     * Null when no refresh is running; it is set and cleared only while holding the lock on this.
     */
    private CountDownLatch countDownLatch = null;
    // The answer of the refresh that countDownLatch waits for, read by every caller waiting on it.
    private String[] refreshedAccess;
    /**
     * Error slot of the same refresh; like refreshedAccess, it is a one-element array so the
     * anonymous TokenCallback can write into it.
     */
    private Throwable[] refreshError;

    public OAuthTokenResponseProvider(String userAgent, AuthentExceptionListener printCallback) {
        super(userAgent, printCallback);
        tokenResponse = new TokenResponse(null);
    }

    public OAuthTokenResponseProvider(String tokenAccess, RefreshTokenCallback tokenRefresh, String userAgent, AuthentExceptionListener printCallback) {
        this(userAgent, printCallback);
        setOAuth(tokenAccess, tokenRefresh);
    }

    protected final void setOAuth(String tokenAccess, RefreshTokenCallback tokenRefresh) {
        this.tokenAccess = tokenAccess;
        this.tokenRefresh = tokenRefresh;
    }

    @Override
    public final TokenResponse refreshTokenResponse(boolean force) throws Throwable {
        log("refreshTokenResponse: call...");
        TokenResponse tokenResponse = null;
        // Local copies of the shared latch and arrays, taken under the lock, so that a later
        // refresh replacing the fields cannot change what this caller reads.
        final String[] tokenAccess;
        boolean createdCountDownLatch = false;

        boolean interrupted = false;
        final Throwable[] errorObtained;
        final CountDownLatch latch;

        synchronized (this) {
            log("refreshTokenResponse: countdown creation required ? " + (countDownLatch == null));
            if (null == countDownLatch) {
                countDownLatch = new CountDownLatch(1);
                refreshedAccess = new String[]{null};
                refreshError = new Throwable[]{null};
                createdCountDownLatch = true;
            }
            latch = countDownLatch;
            tokenAccess = refreshedAccess;
            errorObtained = refreshError;
        }

        if (createdCountDownLatch) {
            final RefreshTokenCallback callback = tokenRefresh;
            if (null != callback) {
                // ok or error may run on another thread; a single countDown releases the creator
                // and every caller sharing this latch.
                callback.onRequired(force, new TokenCallback() {
                    @Override
                    public void ok(String tokenResponse) {
                        log("ok: refreshTokenResponse response OK");
                        tokenAccess[0] = tokenResponse;
                        latch.countDown();
                    }

                    @Override
                    public void error(Throwable throwable) {
                        log("ok: refreshTokenResponse response KO " + throwable);
                        tokenAccess[0] = null;
                        errorObtained[0] = throwable;
                        throwable.printStackTrace();
                        latch.countDown();
                    }
                });
            } else {
                // Without a callback the latch is released at once and every waiter gets null.
                tokenAccess[0] = null;
                latch.countDown();
            }
        }

        log("refreshTokenResponse: waiting for countdown latch");
        try {
            // The boolean returned by await is ignored, so after 60 s with no answer both slots
            // are still null and the method returns null. An answer arriving later goes into
            // arrays that later calls do not read.
            latch.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            interrupted = true;
            Thread.currentThread().interrupt();
        }

        // Only the creator clears the latch; other waiters leave it alone, so it is cleared once
        // per refresh.
        if (createdCountDownLatch) {
            log("refreshTokenResponse: releasing");
            synchronized (this) {
                countDownLatch = null;
            }
        }

        // The interrupt flag was restored above, so the caller can still see it after this null
        // return.
        if (interrupted) {
            log("refreshTokenResponse: INTERRUPTED");
            return null;
        }

        log("refreshTokenResponse: tokenAccess := " + (tokenAccess[0] != null ? "obtained" : null));
        // An error takes priority over any token and is rethrown as the exact Throwable the
        // callback passed.
        if (null != errorObtained[0]) {
            throw errorObtained[0];
        }
        if (tokenAccess[0] != null) {
            tokenResponse = new TokenResponse(tokenAccess[0]);
        }

        return tokenResponse;
    }

    @Override
    protected final Promise<TokenResponse> retrieveTokenResponse() {
        return Promise.resolve(new TokenResponse(tokenAccess));
    }

    @Override
    protected final Request.Builder addHeader(Request.Builder requestBuilder) {
        return requestBuilder;
    }
}
