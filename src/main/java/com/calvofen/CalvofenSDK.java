/*
 * Holds one process-wide SDK object and exposes it through static calls. setApplication or
 * setEnvironment must run first to create it, with the default environment holder or a
 * caller-supplied one. initialize then starts it once, with either a consumer key and secret or a
 * refresh token and callback. Every service accessor, setLogLevel and region reach the object
 * through instance() and look the service up by its class, so calling any of them before the
 * object exists fails with a NullPointerException.
 */
package com.calvofen;

import android.content.Context;

import com.calvofen.sdk.authent.token.RefreshTokenCallback;
import com.calvofen.sdk.logger.LogLevel;
import com.calvofen.sdk.logger.CalvofenLogger;
import com.calvofen.sdk.services.AbstractCalvofenSDK;
import com.calvofen.sdk.services.AudioService;
import com.calvofen.sdk.services.ChatService;
import com.calvofen.sdk.services.CommandService;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.FilePresentationService;
import com.calvofen.sdk.services.LocalStatsService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.NotificationService;
import com.calvofen.sdk.services.RecordingService;
import com.calvofen.sdk.services.ScreenShareService;
import com.calvofen.sdk.services.SensorsService;
import com.calvofen.sdk.services.SessionService;
import com.calvofen.sdk.services.TelemetryService;
import com.calvofen.sdk.services.VideoPresentationService;
import com.calvofen.sdk.services.VideoService;
import com.calvofen.sdk.utils.AbstractCalvofenEnvironmentHolder;
import com.calvofen.sdk.utils.DeprecatedSince;
import com.calvofen.sdk.utils.CalvofenEnvironmentHolder;

/**
 * This class is used for initialization of the Calvofen SDK.
 *
 * @see - ConferenceService
 * @see - NotificationService
 * @see - SessionService
 */
public final class CalvofenSDK extends AbstractCalvofenSDK {
    /**
     * Shared logger, used in this class only to note repeated initialize calls.
     */
    private final static CalvofenLogger Logger = new CalvofenLogger("CalvofenSDK");

    private CalvofenSDK(Context context, AbstractCalvofenEnvironmentHolder holder) {
        super(context, holder);
    }

    /**
     * Null until setApplication or setEnvironment runs; after that it is never replaced, because
     * both setters return early once it is set.
     */
    private static CalvofenSDK CurrentInstance;

    public static CalvofenSDK instance() {
        return CurrentInstance;
    }

    /**
     * The first creation wins: if setEnvironment ran earlier this call does nothing and the custom
     * environment stays, so a custom holder only takes effect when setEnvironment is called before
     * this.
     */
    public static void setApplication(Context context) {
        if (null != CurrentInstance) return;

        CalvofenEnvironmentHolder holder = new CalvofenEnvironmentHolder(context);
        CurrentInstance = new CalvofenSDK(context, holder);
    }

    /**
     * to override the default Calvofen environments
     */
    public static void setEnvironment(Context context, AbstractCalvofenEnvironmentHolder environmentHolder) {
        // Same guard as setApplication, so a holder passed after the instance exists is ignored
        // without any error or log.
        if (null != CurrentInstance) return;

        CurrentInstance = new CalvofenSDK(context, environmentHolder);
    }

    /** @see #initialize(String, RefreshTokenCallback) */
    @Deprecated
    @DeprecatedSince("3.6")
    public synchronized static void initialize(String consumer_key, String consumer_secret) {
        // Synchronized on the class, so two threads cannot both see the instance as uninitialized
        // and start it twice; a second call only logs. The key and secret fill the first two
        // internalInitialize arguments and the token pair is passed as null.
        CalvofenSDK instance = instance();
        if (!instance.isInitialized()) {
            instance.internalInitialize(consumer_key, consumer_secret, null, null);
        } else {
            Logger.d("initialize: Instance already started !");
        }
    }

    /**
     * Initializes the SDK with a token.
     *
     * @param refreshToken a refresh token that you have to manage for yourselves.
     * @param refreshTokenCallback this callback will be used in case of your token is invalidated
     */
    public synchronized static void initialize(String refreshToken, RefreshTokenCallback refreshTokenCallback) {
        // Mirror of the deprecated overload: the credential slots are null and the refresh token
        // and its callback fill the last two, so both sign-in modes share one internalInitialize
        // path and one already-started check.
        CalvofenSDK instance = instance();
        if (!instance.isInitialized()) {
            instance.internalInitialize(null, null, refreshToken, refreshTokenCallback);
        } else {
            Logger.d("initialize: Instance already started !");
        }
    }

    /**
     * Defines the log level.
     */
    public static void setLogLevel(LogLevel level) {
        // Applies the level to the instance's Android logger, so it only works once the instance
        // has been created.
        CalvofenSDK.instance().getAndroidLogger().setLogLevel(level);
    }

    /**
     * @see ChatService
     */
    public static ChatService chat() {
        // Each accessor below returns the service the instance holds for the given class object;
        // the class literal is the lookup key, so the returned type always matches the accessor.
        return instance().getServiceForKlass(ChatService.class);
    }

    /**
     * @see ConferenceService
     */
    public static ConferenceService conference() {
        return instance().getServiceForKlass(ConferenceService.class);
    }

    /**
     * @see MediaDeviceService
     */
    public static MediaDeviceService mediaDevice() {
        return instance().getServiceForKlass(MediaDeviceService.class);
    }

    /**
     * @see ScreenShareService
     */
    public static ScreenShareService screenShare() {
        return instance().getServiceForKlass(ScreenShareService.class);
    }

    /**
     * @see SessionService
     */
    public static SessionService session() {
        return instance().getServiceForKlass(SessionService.class);
    }

    /**
     * @see FilePresentationService
     */
    public static FilePresentationService filePresentation() {
        return instance().getServiceForKlass(FilePresentationService.class);
    }

    /**
     * @see VideoPresentationService
     */
    public static VideoPresentationService videoPresentation() {
        return instance().getServiceForKlass(VideoPresentationService.class);
    }

    /**
     * @see AudioService
     */
    public static AudioService audio() { return instance().getServiceForKlass(AudioService.class); }

    /**
     * @see VideoService
     */
    public static VideoService video() { return instance().getServiceForKlass(VideoService.class); }

    /**
     * @see RecordingService
     */
    public static RecordingService recording() {
        return instance().getServiceForKlass(RecordingService.class);
    }

    /**
     * @see CommandService
     */
    public static CommandService command() {
        return instance().getServiceForKlass(CommandService.class);
    }

    /**
     * @see LocalStatsService
     */
    public static LocalStatsService localStats() {
        return instance().getServiceForKlass(LocalStatsService.class);
    }

    /**
     * @see NotificationService
     */
    public static NotificationService notification() {
        return instance().getServiceForKlass(NotificationService.class);
    }

    /**
     * @see TelemetryService
     */
    public static TelemetryService telemetry() {
        return instance().getServiceForKlass(TelemetryService.class);
    }

    /**
     * @see SensorsService
     */
    public static SensorsService sensors() {
        return instance().getServiceForKlass(SensorsService.class);
    }

    @Deprecated
    @DeprecatedSince("3.6")
    public static void region(String region) {
        // The region string is forwarded as given, with no check made on it here.
        instance().setRegion(region);
    }
}
