/*
 * Builds the SDK in one constructor. It sets up the device preferences, the exception listener and
 * the shared HTTP stack, then makes each service in a fixed order. Each service is kept in a map
 * keyed by its class and reached through getServiceForKlass. internalInitialize hands the backend
 * credentials to the HTTP stack, and isInitialized asks that stack whether it is ready.
 */
package com.calvofen.sdk.services;

import android.content.Context;

import com.calvofen.sdk.authent.token.RefreshTokenCallback;
import com.calvofen.sdk.exceptions.CalvofenSentry;
import com.calvofen.sdk.exceptions.ExceptionListener;
import com.calvofen.sdk.logger.AndroidLogger;
import com.calvofen.sdk.logger.CalvofenLoggers;
import com.calvofen.sdk.preferences.CalvofenPreferences;
import com.calvofen.sdk.utils.AbstractCalvofenEnvironmentHolder;
import com.calvofen.sdk.utils.BackendAccessHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK: its services, one of each, and the HTTP stack they share; initializing it gives the
 * backend access.
 */
public abstract class AbstractCalvofenSDK {
    private final AbstractCalvofenEnvironmentHolder environmentHolder;
    private final CalvofenHttp calvofenHttp;
    private final ExceptionListener exceptionListener;
    private final Map<Class<?>, AbstractCalvofenService> services = new HashMap<>();

    protected AbstractCalvofenSDK(Context context, AbstractCalvofenEnvironmentHolder environmentHolder) {
        // Only the application context is handed on, to the preferences, the exception listener
        // and every service.
        Context application = context.getApplicationContext();
        this.environmentHolder = environmentHolder;
        // Preferences are set up first because CalvofenPreferences reads a static field that only
        // init fills.
        CalvofenPreferences.init(application);
        exceptionListener = new CalvofenSentry(application);
        // One CalvofenHttp serves all services; it is built from the same environment holder this
        // SDK keeps.
        calvofenHttp = new CalvofenHttp(environmentHolder);
        // Every service gets this same holder, which points back at this SDK, so
        // getServiceForKlass works from inside a service.
        SdkEnvironmentHolder holder = new SdkEnvironmentHolder(this, application, calvofenHttp);
        // A service may look up, as it is made, those made before it.
        add(new SessionService(holder));
        add(new MediaDeviceService(holder));
        add(new AudioService(holder));
        add(new VideoService(holder));
        add(new ConferenceService(holder));
        add(new ScreenShareService(holder));
        add(new ChatService(holder));
        add(new CommandService(holder));
        add(new RecordingService(holder));
        add(new FilePresentationService(holder));
        add(new VideoPresentationService(holder));
        add(new NotificationService(holder));
        add(new LocalStatsService(holder));
        add(new TelemetryService(holder));
        add(new SensorsService(holder));
    }

    private void add(AbstractCalvofenService service) {
        // Keyed by the runtime class: a second service of the same class would replace the first,
        // and a lookup by a superclass or an interface finds nothing.
        services.put(service.getClass(), service);
    }

    public boolean isInitialized() {
        // Answered by the HTTP stack, which internalInitialize initializes.
        return calvofenHttp.isInitialized();
    }

    /**
     * Gives the backend access: a consumer key and secret, or an access token with its refresh
     * callback.
     */
    protected void internalInitialize(String consumerKey, String consumerSecret, String accessToken,
                                      RefreshTokenCallback refreshTokenCallback) {
        // All four values are copied as given, nulls included, into a holder built anew on each
        // call.
        BackendAccessHolder access = new BackendAccessHolder();
        access.consumerKey = consumerKey;
        access.consumerSecret = consumerSecret;
        access.tokenAccess = accessToken;
        access.tokenRefresh = refreshTokenCallback;
        calvofenHttp.init(access);
    }

    public AndroidLogger getAndroidLogger() {
        return CalvofenLoggers.getAndroidLogger();
    }

    @SuppressWarnings("unchecked")
    public <T> T getServiceForKlass(Class<T> klass) {
        // Unchecked cast; gives null for a class that has no service, including a superclass or an
        // interface of one.
        return (T) services.get(klass);
    }

    public ExceptionListener getExceptionListener() {
        return exceptionListener;
    }

    public CalvofenHttp getCalvofenHttp() {
        return calvofenHttp;
    }

    public AbstractCalvofenEnvironmentHolder getEnvironmentHolder() {
        return environmentHolder;
    }

    protected void setRegion(String region) {
        // Stored in the environment holder passed to the constructor, the same one CalvofenHttp
        // was built with.
        environmentHolder.setRegion(region);
    }
}
