/*
 * Obtains OAuth access tokens through a client-credentials exchange and plugs that exchange into
 * OAuthTokenResponseProvider as its refresh callback. The constructor builds an OkHttp client from
 * the injected network interceptors, an optional certificate pinner, an optional SSL socket
 * factory and hostname verifier, and a user-agent interceptor. It then creates a Retrofit proxy
 * for the token endpoint. When the parent's refreshTokenResponse needs a token,
 * refreshTokenCallback posts the key and secret as a basic Authorization header and reports the
 * access token or an error through the TokenCallback it was handed.
 */
package com.calvofen.sdk.authent;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvofen.sdk.authent.endpoints.IOAuth;
import com.calvofen.sdk.authent.exceptions.AuthentExceptionListener;
import com.calvofen.sdk.authent.exceptions.InvalidKeySecretPairException;
import com.calvofen.sdk.authent.exceptions.OAuthAnswerException;
import com.calvofen.sdk.authent.injector.InterceptorInjectionFactory;
import com.calvofen.sdk.authent.injector.SSLSocketInjectionFactory;
import com.calvofen.sdk.authent.models.TokenResponse;
import com.calvofen.sdk.authent.token.Authentication;
import com.calvofen.sdk.authent.token.RefreshTokenCallback;
import com.calvofen.sdk.authent.user_agent.UserAgentInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class KeySecretThroughOAuthTokenResponseProvider extends OAuthTokenResponseProvider {
    private Retrofit retrofit;
    private IOAuth oauth;

    private String consumerKey;
    private String consumerSecret;

    /**
     * Runs asynchronously: enqueue returns at once, and every path of the Retrofit callback ends
     * in callback.ok or callback.error, which is what releases the latch the parent waits on. The
     * lambda reads oauth, consumerKey and consumerSecret when it runs, not when this field is
     * initialised.
     */
    private RefreshTokenCallback refreshTokenCallback = (forced, callback) -> {
        log("onRequired: refreshing...");
        oauth.getToken(Authentication.basicAuthHeaderValue(consumerKey, consumerSecret), "client_credentials")
                .enqueue(new Callback<TokenResponse>() {
                    @Override
                    public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                        try {
                            // Any status outside 200–299, such as 401 or 500, is reported as
                            // InvalidKeySecretPairException, whatever the cause.
                            if (response.code() < 200 || response.code() > 299)
                                throw new InvalidKeySecretPairException("Please check your keys");
                            final TokenResponse body = response.body();
                            if (body == null)
                                throw new OAuthAnswerException("Invalid body answer, content is null");
                            // A 2xx reply whose JSON lacks access_token stops here instead of
                            // passing null to callback.ok.
                            if (body.access_token == null)
                                throw new InvalidKeySecretPairException("No access token obtained, please check");

                            // expires_in is only logged; it reads 0 when the reply had no such
                            // field.
                            log("onResponse: expires in " + body.expires_in);
                            callback.ok(body.access_token);
                        } catch (Exception e) {
                            // Turns each failed check above into an error result for the caller
                            // waiting in refreshTokenResponse.
                            callback.error(e);
                        }
                    }

                    @Override
                    public void onFailure(Call<TokenResponse> call, Throwable t) {
                        // Reached when no HTTP reply arrived at all, for example on a network or
                        // I/O failure.
                        callback.error(t);
                    }
                });
    };

    public KeySecretThroughOAuthTokenResponseProvider(String clientId, String clientSecret, String userAgent, String basePath, AuthentExceptionListener callback) {
        super(userAgent, callback);
        // Registers the callback with no initial token; oauth and the keys are assigned below,
        // which is enough because the callback reads them only when a refresh runs.
        setOAuth(null, refreshTokenCallback);

        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        for (Interceptor interceptor : InterceptorInjectionFactory.instance.interceptors()) {
            builder.addNetworkInterceptor(interceptor);
        }

        // When createPinner returns null, no certificate pins are added to the client.
        final CertificatePinner pinner = SSLSocketInjectionFactory.createPinner();
        if (null != pinner) {
            builder.certificatePinner(pinner);
        }

        final SSLSocketInjectionFactory.SSLSocketAndX509Holder socketHolder = SSLSocketInjectionFactory.create();
        if (null != socketHolder) {
            // OkHttp's sslSocketFactory takes the factory and trust manager together, so if either
            // is null the platform defaults stay in place.
            if (socketHolder.sslSocketFactory() != null && socketHolder.trustManager() != null) {
                builder.sslSocketFactory(socketHolder.sslSocketFactory(), socketHolder.trustManager());
            }
            if (socketHolder.hostNameVerifier() != null)
                builder.hostnameVerifier(socketHolder.hostNameVerifier());
        }

        // The pool keeps at most 5 idle connections and drops each after 45 s idle, pings go out
        // every 30 s, and reads and writes time out after 15 s. The user-agent interceptor is
        // added after the injected ones.
        builder.connectionPool(new ConnectionPool(5, 45, TimeUnit.SECONDS)).retryOnConnectionFailure(true)
                .pingInterval(30, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS)
                .addNetworkInterceptor(new UserAgentInterceptor(userAgent));

        final OkHttpClient httpClient = builder.build();


        // Unknown JSON properties are ignored instead of failing deserialisation. Retrofit rejects
        // a basePath that is not a valid HTTP URL or whose path lacks a trailing slash.
        retrofit = new Retrofit.Builder().addConverterFactory(JacksonConverterFactory.create(new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES))).baseUrl(basePath).client(httpClient).build();
        oauth = retrofit.create(IOAuth.class);

        this.consumerKey = clientId;
        this.consumerSecret = clientSecret;
    }
}
