/*
 * Builds and holds the HTTP stack the SDK uses to reach its backend: OkHttp clients that share one
 * cookie jar, Retrofit instances for the REST and telemetry servers, and the service objects
 * created from them. init stores the backend access holder, then picks a token provider, builds
 * the fallback client, builds the retrofits and hands the login and logout services to the
 * provider. That order matters because each step reads fields that the step before it set. Every
 * network interceptor defers to the current token provider, and identifyChain and logout drive
 * login and logout through that provider. The environment callback registered in the constructor
 * re-runs init with the stored holder, so clients and services are rebuilt against the
 * environment's current URLs.
 */
package com.calvofen.sdk.services;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.authent.KeySecretThroughOAuthTokenResponseProvider;
import com.calvofen.sdk.authent.OAuthTokenResponseProvider;
import com.calvofen.sdk.authent.endpoints.IAuthentServiceLogin;
import com.calvofen.sdk.authent.endpoints.IAuthentServiceLogout;
import com.calvofen.sdk.authent.exceptions.AuthentExceptionListener;
import com.calvofen.sdk.authent.exceptions.IdentifyUserTokenException;
import com.calvofen.sdk.authent.models.DeviceType;
import com.calvofen.sdk.authent.models.UserInfoBody;
import com.calvofen.sdk.authent.token.RefreshTokenCallback;
import com.calvofen.sdk.authent.token.TokenExpirationListener;
import com.calvofen.sdk.authent.token.TokenResponseProvider;
import com.calvofen.sdk.events.sdk.SocketStateChangeEvent;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.logger.CalvofenLogger;
import com.calvofen.sdk.network.endpoints.IRestApiTelemetry;
import com.calvofen.sdk.preferences.CalvofenPreferences;
import com.calvofen.sdk.services.authenticate.CalvofenCookieJar;
import com.calvofen.sdk.services.authenticate.WebSocketState;
import com.calvofen.sdk.services.notification.INotificationTokenProvider;
import com.calvofen.sdk.services.notification.NotificationTokenHolderFactory;
import com.calvofen.sdk.utils.AbstractCalvofenEnvironmentHolder;
import com.calvofen.sdk.utils.BackendAccessHolder;
import com.calvofen.sdk.utils.Callback;
import com.calvofen.sdk.utils.Execute;
import com.calvofen.sdk.utils.StringUtils;
import com.calvofen.sdk.utils.converter.ConverterFactoryInjector;

import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;

/**
 * Acts as the AuthentExceptionListener handed to each token provider built in initAuthenticators,
 * so provider errors land in onException.
 */
public class CalvofenHttp implements AuthentExceptionListener {
    private static final String HEADER_CONFERENCE_ACCESS_TOKEN = "X-conf-access-token";

    private final AbstractCalvofenEnvironmentHolder environment_holder;
    private final ConverterFactoryInjector converterFactoryInjector = new ConverterFactoryInjector();
    /**
     * Kept in a field so that one stable callback reference is what gets registered with the
     * environment holder.
     */
    private Callback<AbstractCalvofenEnvironmentHolder> onRegion = this::onRegion;
    private final CalvofenLogger logger = new CalvofenLogger(getClass().getSimpleName());
    private CalvofenCookieJar cookieJar;
    // This is the fallback client and retrofit that add the X-conf-access-token header
    private OkHttpClient clientFallback;
    private Clientretrofit retrofitsFallback;
    /**
     * Cache of created services keyed by interface class, shared by initRetrofit and
     * getServiceFallback; it is emptied on every successful initRetrofit.
     */
    private HashMap<Class, Object> servicesFallback = new HashMap<>();
    private TokenResponseProvider tokenResponseProvider;
    private boolean debug = false;
    /**
     * A non-null holder is the only test isInitialized makes, so URL getters, identifyChain,
     * logout and getServiceFallback all refuse to work until init has stored one.
     */
    private BackendAccessHolder holder;
    // Those are used for identify and logout
    private Retrofit retrofitIdentifyWithAuthenticator;
    private Retrofit retrofitIdentifyWithoutAuthenticator;
    private Retrofit retrofitLogout;

    public CalvofenHttp(AbstractCalvofenEnvironmentHolder environment_holder) {
        this.environment_holder = environment_holder;

        // Registered before any init, so a callback arriving before init finds holder null and
        // does nothing.
        environment_holder.register(onRegion);
    }

    private void onRegion(AbstractCalvofenEnvironmentHolder environment) {
        // the environment changed : re-initialize with the current backend access, if any
        logger.d("onRegion: check that no user are currently logged in!");
        // Re-running init rebuilds the provider, clients, retrofits and services, so a logged-in
        // provider is replaced by a fresh one.
        if (null != holder) {
            init(holder);
        }
    }

    public void init(BackendAccessHolder holder) {
        this.holder = holder;

        // MULTIPLE PROVIDERS
        initAuthenticators();

        // INSTANTIATE A CLIENT, RELATED TO THE AUTHENTICATORs
        initClient();

        // INSTANTIATE THE RETROFITS
        initRetrofit();

        //CREATE THE RETROFIT WORKS WITH THE PROVIDERS
        initService();
    }

    private void initAuthenticators() {
        if (null == holder) return;

        String consumerKey = holder.consumerKey;
        String consumerSecret = holder.consumerSecret;
        String tokenAccess = holder.tokenAccess;
        RefreshTokenCallback tokenRefresh = holder.tokenRefresh;

        //initialize the authent interceptors
        if (null != consumerKey && null != consumerSecret) {
            // Key and secret take precedence when both are present; if either is missing, the
            // access token and refresh callback are used as they are, even when null.
            logger.d("CalvofenHttp: initializing using consumerKey/consumerSecret");
            this.tokenResponseProvider = new KeySecretThroughOAuthTokenResponseProvider(consumerKey,
                    consumerSecret,
                    this.environment_holder.getVersionName(),
                    this.environment_holder.getServerUrl(),
                    this);
        } else {
            // Without a refresh callback, a refresh gives no token.
            logger.d("CalvofenHttp: initializing using access/refresh");
            this.tokenResponseProvider = new OAuthTokenResponseProvider(tokenAccess, tokenRefresh, this.environment_holder.getVersionName(), this);
        }
    }

    private void initClient() {
        String url = getBuiltServerUrl();
        if (null == url) {
            logger.d("initClient: unexpected null url in initClient");
            return;
        }

        // very important so the cookie is remembered by everyone using this Clientbuilder
        this.cookieJar = new CalvofenCookieJar(url);

        // The access token provider here always returns null, so this client's fallback
        // interceptor never adds the conference header; it relies on the cookie jar created just
        // above.
        this.clientFallback = createClient(() -> null);
    }

    // this method create the internal retrofit, with easy parameterizable
    private Retrofit createInternalRetrofit(String builderName, boolean shouldBaseUrl, boolean isLogout) {
        // The interceptor reads tokenResponseProvider at request time, so it uses whichever
        // provider is current, tagging the call with builderName and the logout flag.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder().cookieJar(this.cookieJar)
                .addNetworkInterceptor(chain -> {
                    logger.d("intercept: builderWithAuthenticator");
                    return tokenResponseProvider.executeResponse(chain, builderName, isLogout);
                });
        // The provider adjusts the builder; only the "with authenticator" retrofit passes
        // shouldBaseUrl as true.
        tokenResponseProvider.configureOkHttpClientBuilder(okHttpClientBuilder, shouldBaseUrl);
        if (debug)
            okHttpClientBuilder.hostnameVerifier((hostname, session) -> true);

        return converterFactoryInjector.manageConverterFactoryRegistration(new Retrofit.Builder())
                .baseUrl(getBuiltServerUrl())
                .client(okHttpClientBuilder.build()).build();
    }

    //this client has the X-conf header (often used for fallback operations)
    public OkHttpClient createClient(Execute<String> fallbackAccessTokenProvider) {
        String url = getBuiltServerUrl();
        // Reuses the existing jar when there is one, so clients built by callers share cookies
        // with the internal ones, including the login cookie.
        if (null == cookieJar) {
            this.cookieJar = new CalvofenCookieJar(url);
        }

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .cookieJar(this.cookieJar)
                .addNetworkInterceptor(chain -> {
                    logger.d("intercept: builder with accessTokenProvider");
                    return tokenResponseProvider.executeResponse(chain, "defaultClient", true);
                });

        // add the fallback interceptor, in case no authentication is required
        okHttpClientBuilder.addInterceptor(chain -> {
            Request request = chain.request();
            String token = fallbackAccessTokenProvider.call();
            if (null != token) {
                Request newRequest = request.newBuilder()
                        .header(HEADER_CONFERENCE_ACCESS_TOKEN, token)
                        .build();

                return chain.proceed(newRequest);
            }

            return chain.proceed(request);
        });

        // Unlike the internal retrofits, this client always passes true for shouldBaseUrl.
        tokenResponseProvider.configureOkHttpClientBuilder(okHttpClientBuilder, true);
        if (debug)
            okHttpClientBuilder.hostnameVerifier((hostname, session) -> true);
        return okHttpClientBuilder.build();
    }

    public Clientretrofit createClientRetrofits(OkHttpClient client) {
        final String server_url = getBuiltServerUrl();
        final String server_telemetry_url = getBuiltTelemetryServerUrl();
        // Returns null rather than a half-built holder when either URL is missing, for example
        // before init, since both URL getters return null then.
        if (null == server_url) {
            logger.d("initRetrofit: unexpected null url");
            return null;
        }
        if (null == server_telemetry_url) {
            logger.d("initRetrofit: unexpected null urlTelemetry");
            return null;
        }

        Clientretrofit clientretrofit = new Clientretrofit();
        // Both retrofits share the given client, so REST and telemetry calls carry the same
        // cookies and interceptors and differ only in base URL.
        clientretrofit.restapi = converterFactoryInjector.manageConverterFactoryRegistration(
                new Retrofit.Builder())
                .baseUrl(server_url)
                .client(client).build();

        clientretrofit.telemetry = converterFactoryInjector.manageConverterFactoryRegistration(
                new Retrofit.Builder())
                .baseUrl(server_telemetry_url)
                .client(client).build();

        return clientretrofit;
    }

    private void initRetrofit() {
        final String server_url = getBuiltServerUrl();
        final String server_telemetry_url = getBuiltTelemetryServerUrl();
        if (null == server_url) {
            logger.d("initRetrofit: unexpected null url");
            return;
        }
        if (null == server_telemetry_url) {
            logger.d("initRetrofit: unexpected null urlTelemetry");
            return;
        }
        if (null == clientFallback) {
            logger.d("initRetrofit: unexpected null client");
            return;
        }
        if (null == getBuiltServerUrl()) {
            logger.d("initRetrofit: unexpected null built server url");
        }

        // Can still be null if createClientRetrofits finds a URL missing, and that case is guarded
        // below.
        retrofitsFallback = createClientRetrofits(clientFallback);
        // Services of an earlier environment are dropped, so each is made again from these retrofits.
        servicesFallback.clear();
        if (null != retrofitsFallback) {
            // The telemetry service is created eagerly from the telemetry retrofit, because
            // getServiceFallback creates services only from restapi and would otherwise point this
            // interface at the REST server.
            servicesFallback.put(IRestApiTelemetry.class, retrofitsFallback.telemetry.create(IRestApiTelemetry.class));
        }

        // Each internal retrofit gets its own OkHttp client, but all of them share the same cookie
        // jar.
        this.retrofitIdentifyWithAuthenticator = createInternalRetrofit("builderIdentifyWithAuthenticator", true, false);
        this.retrofitIdentifyWithoutAuthenticator = createInternalRetrofit("builderIdentifyWithoutAuthenticator", false, false);
        this.retrofitLogout = createInternalRetrofit("builderIdentifyWithoutAuthenticator", false, true);
    }

    private void initService() {
        // The retrofits are null when initRetrofit returned early; the provider then gets no
        // services from this call.
        if (null == this.retrofitIdentifyWithAuthenticator
                || null == this.retrofitIdentifyWithoutAuthenticator
                || null == this.retrofitLogout) {
            logger.d("initService: unexpected null retrofit items");
            return;
        }

        this.tokenResponseProvider.initService(this.retrofitIdentifyWithAuthenticator.create(IAuthentServiceLogin.class),
                this.retrofitIdentifyWithoutAuthenticator.create(IAuthentServiceLogin.class),
                this.retrofitLogout.create(IAuthentServiceLogout.class));
    }

    //===========================================
    // AUTHENTICATION
    //===========================================

    public Promise<Boolean> identifyChain(ParticipantInfo participant) {
        // Rejects synchronously, before any user info or preferences are touched.
        if (!isInitialized())
            return Promise.reject(new IllegalStateException("Please initialize the SDK first using CalvofenSDK.initialize"));

        return new Promise<>(solver -> {
            final UserInfoBody body = new UserInfoBody(participant.getName(), participant.getExternalId(),
                    participant.getAvatarUrl(), environment_holder.getVersionName());
            // The provider receives the body before the device identifier, type and push token are
            // filled in below; all of this is done before retrieve is called.
            tokenResponseProvider.setUserInfo(body);

            CalvofenPreferences.setExternalUserInfo(participant);

            //reaching the server to retrieve the good token
            body.deviceIdentifier = CalvofenPreferences.deviceIdentifier();
            body.deviceType = DeviceType.ANDROID;
            INotificationTokenProvider provider = NotificationTokenHolderFactory.provider;
            // A push token is attached only when a provider exists, allows upload and returns a
            // non-null token; otherwise devicePushToken is left as it was.
            if (null != provider && provider.isTokenUploadAllowed()) {
                String token = provider.getToken();
                if (null != token) {
                    logger.d("onCall: token obtained");
                    body.devicePushToken = token;
                }
            }

            tokenResponseProvider.retrieve().then((response) -> {
                if (null != response) {
                    logger.d("Successful login with id " + response.getId());
                    CalvofenPreferences.setId(response.getId());
                    // The user token is saved first as the login cookie. It is then overwritten by
                    // the jar's first cookie for the server URL, if any; with two cookies stored,
                    // only index 0 is kept.
                    CalvofenPreferences.saveLoginCookie(response.getUserToken());

                    List<Cookie> cookies = cookieJar.getCookies(getBuiltServerUrl());
                    if (null != cookies && cookies.size() > 0) {
                        CalvofenPreferences.saveLoginCookie(cookies.get(0).toString());
                    }

                    solver.resolve(true);
                } else {
                    // A null response posts a CLOSED socket state and rejects with
                    // IdentifyUserTokenException, just as a failed retrieve does below.
                    EventBus.getDefault().post(new SocketStateChangeEvent(WebSocketState.CLOSED));
                    Promise.reject(solver, new IdentifyUserTokenException("The token is empty"));
                }
            }).error((error) -> {
                error.printStackTrace();
                EventBus.getDefault().post(new SocketStateChangeEvent(WebSocketState.CLOSED));
                Promise.reject(solver, error);
            });
        });
    }

    //the consumer is willing to logout
    public Promise<Boolean> logout(String participantId) {
        if (!isInitialized())
            return Promise.reject(new IllegalStateException("Please initialize the SDK first using CalvofenSDK.initialize"));

        return new Promise<>((solver) -> {
            tokenResponseProvider.logout()
                    .then((result) -> {
                        // The participant session is cleaned only after a successful provider
                        // logout; on error the promise is rejected and the session is left in
                        // place.
                        cleanParticipantSession(participantId);
                        solver.resolve(result);
                    }).error(solver::reject);
        });

    }

    /**
     * Package-private; returns null until initAuthenticators has created a provider.
     */
    String getToken() {
        if (null == tokenResponseProvider) return null;

        return tokenResponseProvider.getToken();
    }

    public String getJwtToken() {
        if (null == tokenResponseProvider) return null;

        return tokenResponseProvider.getJwtToken();
    }

    public void resetCalvofenHttp() {
        if (null == tokenResponseProvider) return;

        tokenResponseProvider.resetCalvofenHttp();
    }

    public void cleanParticipantSession(String participantId) {
        if (null == tokenResponseProvider) return;

        tokenResponseProvider.cleanUserSession(participantId);
    }

    String getBuiltServerUrl() {
        if (!isInitialized()) return null;

        return this.environment_holder.getServerUrl();
    }

    private String getBuiltTelemetryServerUrl() {
        if (!isInitialized()) return null;

        return this.environment_holder.getTelemetryServerUrl();
    }

    public String getSocketUrl() {
        if (!isInitialized()) return null;

        // A login-provided socket URL wins and gets the environment's suffix appended, so base B
        // with suffix S gives B followed by S; an empty or missing one falls back to the
        // environment's full socket URL.
        String loginSocketUrl = tokenResponseProvider.getSocketUrl();
        if (StringUtils.isEmpty(loginSocketUrl)) {
            // without any socket url from the login, rely on the environment's default one
            return this.environment_holder.getSocketUrl();
        } else {
            //the tokenResponseProvider should have provided socket info
            return loginSocketUrl + this.environment_holder.getSocketUrlSuffixOnly();
        }
    }

    //=====================================================
    // PUBLIC API
    //=====================================================

    public <RETROFIT_SERVICE_KLASS> RETROFIT_SERVICE_KLASS getServiceFallback(Class<RETROFIT_SERVICE_KLASS> classe) {
        // Returns null until init and until the fallback retrofits exist, so callers must handle
        // null.
        if (!isInitialized())
            return null;

        if (null == retrofitsFallback || null == retrofitsFallback.restapi)
            return null;

        // A key mapped to null falls through and a new service is created and stored, replacing
        // the null entry.
        if (servicesFallback.containsKey(classe)) {
            Object o = servicesFallback.get(classe);
            if (null != o) {
                return (RETROFIT_SERVICE_KLASS) o;
            }
        }

        // Every interface not cached is created from the REST retrofit over the fallback client;
        // the cache is cleared on re-init, so the next call builds it against the new retrofit.
        Object created = retrofitsFallback.restapi.create(classe);
        servicesFallback.put(classe, created);

        return (RETROFIT_SERVICE_KLASS) created;
    }

    @Override
    public void onException(Throwable error) {
        // Authentication errors reported by the provider are only printed; nothing is reset or
        // rethrown here.
        error.printStackTrace();
    }

    public void registerTokenExpirationListener(TokenExpirationListener listener) {
        if (null == tokenResponseProvider) return;

        tokenResponseProvider.registerTokenExpirationListener(listener);
    }

    public boolean isInitialized() {
        // Becomes true once init is called with a non-null holder, even if later steps returned
        // early on null URLs.
        return null != holder;
    }

    // this client has the X-conf header (used for fallback operations)
    public OkHttpClient getClientFallback() {
        return clientFallback;
    }

    /**
     * Inner (non-static) holder pairing the REST and telemetry retrofits built on one client;
     * either field can be read by callers of createClientRetrofits.
     */
    public class Clientretrofit {
        public Retrofit restapi;

        public Retrofit telemetry;
    }
}
