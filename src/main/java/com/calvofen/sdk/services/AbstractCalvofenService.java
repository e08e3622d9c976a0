package com.calvofen.sdk.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calvofen.sdk.network.endpoints.IRestApiTelemetry;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.conference.information.ConferenceInformationHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * A service of the SDK: it reaches the other services, the backend and the event bus.
 */
public abstract class AbstractCalvofenService {
    /**
     * Static: every service of every SDK instance shares the same conference information.
     */
    private static final ConferenceInformationHolder conferenceInformationHolder = new ConferenceInformationHolder();

    private final SdkEnvironmentHolder sdkEnvironmentHolder;
    protected final Context context;
    /**
     * Posts to the main thread.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    protected AbstractCalvofenService(SdkEnvironmentHolder sdkEnvironmentHolder) {
        this.sdkEnvironmentHolder = sdkEnvironmentHolder;
        this.context = sdkEnvironmentHolder.getApplicationContext();
    }

    public SdkEnvironmentHolder getSdkEnvironmentHolder() {
        return sdkEnvironmentHolder;
    }

    public <T> T getSDKService(Class<T> klass) {
        // While the SDK is still being built, only services added earlier are found; later ones
        // give null.
        return sdkEnvironmentHolder.getSdk().getServiceForKlass(klass);
    }

    /**
     * The backend's REST service, or null before the SDK is initialized.
     */
    public <T> T getWebService(Class<T> klass) {
        return sdkEnvironmentHolder.getCalvofenHttp().getServiceFallback(klass);
    }

    /**
     * The backend's REST service, whose calls carry the conference's access token when there is a
     * conference.
     */
    public <T> T getWebService(Class<T> klass, ConferenceInformation information) {
        CalvofenHttp http = sdkEnvironmentHolder.getCalvofenHttp();
        // Without a conference, this falls back to the shared service, which has no conference
        // token.
        if (null == information) {
            return getWebService(klass);
        }
        if (!http.isInitialized()) {
            return null;
        }
        // A new client on every call; the token is passed as a method reference, so it is read
        // when the client asks for it, not now.
        CalvofenHttp.Clientretrofit retrofits = http.createClientRetrofits(http.createClient(information::getConferenceToken));
        if (null == retrofits) {
            return null;
        }
        // Telemetry interfaces go to the telemetry Retrofit; every other interface goes to the
        // REST one.
        return (IRestApiTelemetry.class == klass ? retrofits.telemetry : retrofits.restapi).create(klass);
    }

    public EventBus getEventBus() {
        return sdkEnvironmentHolder.getEventBus();
    }

    /**
     * Registers this service's subscribers; a service with none, or already registered, is left as
     * it is.
     */
    protected void registerEventBus() {
        EventBus eventBus = getEventBus();
        if (!eventBus.isRegistered(this)) {
            try {
                // EventBus throws when a class has no @Subscribe method, which is treated here as
                // nothing to register.
                eventBus.register(this);
            } catch (EventBusException noSubscriber) {
                // nothing to deliver to this service
            }
        }
    }

    public ConferenceInformationHolder getConferenceInformationHolder() {
        return conferenceInformationHolder;
    }
}
