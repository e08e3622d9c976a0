/*
 * Collects call telemetry while a conference is being joined or is joined, and uploads it in
 * batches. Conference status events from the inner WaitForConference subscriber call start and
 * stop. start loads the remote configuration, sends device information once and schedules the tick
 * on a main-looper Handler; a non-null tickHandler marks an active session. Each tick samples
 * local stats into tempStats, and every batch() ticks flush hands that list to a batch upload and
 * starts a new one. A separate ttl check on handler reloads the configuration once it needs
 * refresh, and device information carries the static ENVIRONMENT map of component versions.
 */
package com.calvofen.sdk.services;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.calvofen.CalvofenSDK;
import com.calvofen.android.media.stream.MediaStreamType;
import com.calvofen.android.media.utils.DvcAlarm;
import com.calvofen.android.media.utils.DvcSeverity;
import com.calvofen.audio2.devices.MediaDevice;
import com.calvofen.audio2.devices.description.ConnectionState;
import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.ThenPromise;
import com.calvofen.promise.solve.ThenVoid;
import com.calvofen.sdk.events.sdk.ConferenceStatusUpdatedEvent;
import com.calvofen.sdk.events.sdk.SocketStateChangeEvent;
import com.calvofen.sdk.logger.CalvofenLogger;
import com.calvofen.sdk.media.audio.SoundManager;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.network.endpoints.IRestApiTelemetry;
import com.calvofen.sdk.services.authenticate.WebSocketState;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.telemetry.SdkEnvironment;
import com.calvofen.sdk.services.telemetry.TelemetryAnswer;
import com.calvofen.sdk.services.telemetry.TelemetryConfigurationLoader;
import com.calvofen.sdk.services.telemetry.TelemetryState;
import com.calvofen.sdk.services.telemetry.TelemetryStateUpdated;
import com.calvofen.sdk.services.telemetry.TelemetryTickState;
import com.calvofen.sdk.services.telemetry.TelemetryTickUpdated;
import com.calvofen.sdk.services.telemetry.device.DeviceInformation;
import com.calvofen.sdk.services.telemetry.device.DeviceStats;
import com.calvofen.sdk.services.telemetry.device.HardwareInfo;
import com.calvofen.sdk.services.telemetry.device.MediaDevicesInfo;
import com.calvofen.sdk.services.telemetry.network.NetworkInformationProvider;
import com.calvofen.sdk.services.telemetry.promises.DvcDumpPromise;
import com.calvofen.sdk.services.telemetry.promises.DvcLogPromise;
import com.calvofen.sdk.services.telemetry.promises.TelemetryDeviceInfoPromise;
import com.calvofen.sdk.services.telemetry.promises.TelemetryStatsBatchPromise;
import com.calvofen.sdk.services.telemetry.promises.TelemetryStatsPromise;
import com.calvofen.sdk.services.telemetry.rest.TelemetryConfiguration;
import com.calvofen.sdk.telemetry.MetricsHolder;
import com.calvofen.sdk.telemetry.TelemetryStats;
import com.calvofen.sdk.utils.Map;
import com.calvofen.sdk.utils.Opt;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class TelemetryService extends AbstractCalvofenService {

    public static boolean dolbyVoiceDebug = true;

    /**
     * Component versions shared by all instances; register keeps the first version given for each
     * environment, so the values set in the constructor stay unless another version was registered
     * earlier.
     */
    private static final ConcurrentHashMap<SdkEnvironment, String> ENVIRONMENT = new ConcurrentHashMap<>();

    private final CalvofenLogger logger = new CalvofenLogger(this.getClass().getSimpleName());

    /**
     * Loads the configuration over REST; configuration() calls it only when no fresh configuration
     * is cached.
     */
    private final TelemetryConfigurationLoader concurrentConfigurationLoader = new TelemetryConfigurationLoader();
    /**
     * Latest non-null configuration, null until the first load succeeds; while it is null batch()
     * falls back to 3 and samplingFreq() to 10 seconds.
     */
    private TelemetryConfiguration configuration;

    /**
     * Non-null only between start and stop; tick is posted and reposted on it, and start's
     * callback compares against it to detect an ended or newer session.
     */
    private Handler tickHandler;

    /**
     * Ticks left before the next flush, set to batch() when a session starts and again at each
     * flush.
     */
    private int nextPublishIn;

    private TelemetryState state = TelemetryState.STOPPED;
    private TelemetryTickState tickState = TelemetryTickState.AGGREGATE;

    /**
     * Stats sampled since the last flush; flush hands this list to the upload and then assigns a
     * new one.
     */
    private List<TelemetryStats> tempStats = new ArrayList<>();
    private MediaDevicesInfo mediaDevicesInfo = null;
    private MediaDevice currentMediaDevice = null;
    /**
     * Metrics of the previous sample, passed into the next TelemetryStats; stop clears it so a new
     * session starts without a predecessor.
     */
    private MetricsHolder previousWebrtcMetrics = null;

    /**
     * One sampling step, run on the main looper through tickHandler. Each run counts nextPublishIn
     * down, and when it reaches zero the batch is flushed and the counter is reset to batch().
     * With the defaults of 10 s and 3, a batch goes out about every 30 s. An exception skips
     * repost, so no further tick is scheduled after it.
     */
    private Runnable tick = () -> {
        try {
            // Empty string when there is no conference, so flush still receives a non-null id.
            String conferenceId = Opt.of(CalvofenSDK.conference())
                    .then(ConferenceService::getConferenceId).or("");
            String participantId = Opt.of(CalvofenSDK.session())
                    .then(SessionService::getParticipantId).orNull();

            // The counter drops before sampling: with batch 3 it goes 2, 1, 0, so the third tick
            // flushes and resets it to 3.
            nextPublishIn--;

            HashMap<String, JSONArray> metrics = Opt.of(CalvofenSDK.localStats())
                    .then(LocalStatsService::getTelemetryMetrics).or(new HashMap<>());
            JSONObject dvcTelemetryMetrics = Opt.of(CalvofenSDK.localStats())
                    .then(LocalStatsService::getDvcTelemetryMetrics).orNull();

            // Only a non-empty metrics map yields a sample, but an empty tick still counts down
            // toward the flush.
            if (0 < metrics.size())
            {

                final HashMap<DvcAlarm, DvcSeverity> alarmsStatus = CalvofenSDK.conference().getAlarmsStatus();
                JsonObject deviceInfo = mediaDevicesInfo.getDevicesInfo(currentMediaDevice);
                TelemetryStats telemetryStats = new TelemetryStats(conferenceId, participantId, metrics, previousWebrtcMetrics, System.currentTimeMillis(), dvcTelemetryMetrics, deviceInfo, alarmsStatus);

                tempStats.add(telemetryStats);
                // Kept so the next sample is built with this sample's metrics.
                previousWebrtcMetrics = telemetryStats.getWebrtcMetricsHolder();
            }

            if (nextPublishIn <= 0) {
                //publish and reset batch
                tickState = TelemetryTickState.POST;
                // Reset before flush, so the next tick counts a full batch even when flush returns
                // early on an empty list.
                nextPublishIn = batch();
                flush(conferenceId);
            } else {
                tickState = TelemetryTickState.AGGREGATE;
            }

            // Listeners get the tick state on every tick: POST on a flush tick, AGGREGATE
            // otherwise.
            getEventBus().post(new TelemetryTickUpdated(tickState));
            repost();
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * Posted by postForConfigurationInvalidation. When the cached configuration needs refresh it
     * reloads it, and a successful load reschedules this check through
     * setConfigurationAfterRetrieval. If no refresh is needed when it fires, nothing here posts it
     * again.
     */
    private Runnable ttl = () -> {
        TelemetryConfiguration configuration = this.configuration;
        if (null != configuration && configuration.needRefresh()) {
            configuration().then(this::setConfigurationAfterRetrieval).error(Throwable::printStackTrace);
        }
    };

    /**
     * Registered in start and unregistered in stop; on each device list update it keeps the device
     * whose connection state is CONNECTED, which tick uses when describing devices.
     */
    private SoundManager.Call<List<MediaDevice>> mediaCurrentDeviceCallback = devices -> {
        currentMediaDevice = Map.find(devices, it -> ConnectionState.CONNECTED == it.connectionState());
    };

    /**
     * Limits device information to one upload per session; set before the asynchronous send, and
     * cleared by start, by stop and by a failed send.
     */
    private boolean device_information_sent;

    /**
     * Registered on the event bus in the constructor for the whole life of the service.
     */
    private final WaitForConference waitForConference = new WaitForConference();

    private final NetworkInformationProvider networkProvider;

    public TelemetryService(SdkEnvironmentHolder holder) {
        super(holder);

        getEventBus().register(waitForConference);
        networkProvider = new NetworkInformationProvider(holder.getApplicationContext());

        register(SdkEnvironment.SDK, "3.7.2");
        register(SdkEnvironment.MEDIA, "3.7.1");
    }

    /**
     * Retrieve the latest device information
     *
     * @return a promise resolved with the device information
     */
    public Promise<DeviceInformation> deviceInformation() {
        // Hardware info is read at once; the promise resolves when audio device enumeration
        // returns and rejects with that enumeration's error.
        return new Promise<DeviceInformation>(solver -> {
            HardwareInfo info = new HardwareInfo(context);
            CalvofenSDK.audio().enumerateDevices()
                    .then(input -> {
                        solver.resolve(new DeviceInformation(info, true, ENVIRONMENT, input, networkProvider.carriers(), networkProvider.wifiInfo()));
                    })
                    .error(solver::reject);
        });
    }

    private void trySendDeviceInformation() {
        try {
            // The flag is set before the asynchronous send, so a second call during the send does
            // nothing; the error branch clears it so a later call retries.
            if (!device_information_sent) {
                device_information_sent = true;

                deviceInformation()
                        .then((ThenPromise<DeviceInformation, Object>) information -> {
                            // The participant id is read when the information arrives, after the
                            // asynchronous enumeration has finished.
                            DeviceStats stats = new DeviceStats(CalvofenSDK.session().getParticipantId(), information, System.currentTimeMillis());
                            return new TelemetryDeviceInfoPromise(
                                    CalvofenSDK.conference(),
                                    CalvofenSDK.mediaDevice(),
                                    getWebService(IRestApiTelemetry.class), null, getEventBus(), stats)
                                    .createPromise();
                        })
                        .then(answer -> {
                            logger.d("call: device information sent");
                        })
                        .error((Throwable exception) -> {
                            device_information_sent = false;
                            exception.printStackTrace();
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cache while it is non-null and needs no refresh, otherwise loads a new
     * configuration. A null load result leaves the cache as it was, but it is still passed to the
     * media device and resolved, so callers must handle null; start treats null as a failed load.
     */
    Promise<TelemetryConfiguration> configuration() {
        TelemetryConfiguration configuration = this.configuration;
        if (null != configuration && !configuration.needRefresh()) {
            return Promise.resolve(this.configuration);
        }

        return new Promise<>(solver -> {
            concurrentConfigurationLoader.loadConfiguration(
                    CalvofenSDK.conference(),
                    CalvofenSDK.mediaDevice(),
                    getWebService(IRestApiTelemetry.class),
                    null,
                    getEventBus())
                    .then(loaded -> {
                        if (loaded != null) {
                            this.configuration = loaded;
                        }

                        CalvofenSDK.mediaDevice().onCheckForInitialTelemetryConfiguration(loaded);
                        solver.resolve(loaded);

                    }).error(solver::reject);
        });
    }

    /**
     * Uses the web service bound to the given conference, whose getConference() must be non-null
     * to supply the id.
     */
    Promise<TelemetryAnswer<Boolean>> uploadDvcDump(ConferenceInformation conference, File dvcFile) {
        return new DvcDumpPromise(
                CalvofenSDK.conference(),
                CalvofenSDK.mediaDevice(),
                getWebService(IRestApiTelemetry.class, conference),
                conference,
                getEventBus(),
                dvcFile,
                conference.getConference().getId()).createPromise();
    }

    Promise<Boolean> uploadDvcLog(ConferenceInformation conference, File dvcFile) {
        return new DvcLogPromise(
                CalvofenSDK.conference(),
                CalvofenSDK.mediaDevice(),
                getWebService(IRestApiTelemetry.class, conference),
                conference,
                getEventBus(),
                dvcFile, conference.getConference().getId()).createPromise();
    }

    /**
     * Uploads a single sample; flush uses the list overload below instead.
     */
    private Promise<TelemetryAnswer<Boolean>> upload(String conferenceId, TelemetryStats stats) {
        return new TelemetryStatsPromise(
                CalvofenSDK.conference(),
                CalvofenSDK.mediaDevice(),
                getWebService(IRestApiTelemetry.class),
                CalvofenSDK.conference().getConferenceInformation(conferenceId),
                getEventBus(),
                stats)
                .createPromise();
    }

    private Promise<TelemetryAnswer<Boolean>> upload(String conferenceId, List<TelemetryStats> stats) {
        return new TelemetryStatsBatchPromise(
                CalvofenSDK.conference(),
                CalvofenSDK.mediaDevice(),
                getWebService(IRestApiTelemetry.class),
                CalvofenSDK.conference().getConferenceInformation(conferenceId),
                getEventBus(),
                stats)
                .createPromise();
    }

    //----------------------------------------------------------------------------------------------
    //
    // Getters
    //
    //----------------------------------------------------------------------------------------------

    public TelemetryState getState() {
        return state;
    }

    public TelemetryTickState getTickState() {
        return tickState;
    }

    /**
     * Return the latest known configuration.
     *
     * @return the current TelemetryConfiguration
     */
    TelemetryConfiguration getConfiguration() {
        return this.configuration;
    }

    /**
     * Samples per batch, 3 until a configuration is loaded.
     */
    private int batch() {
        return Opt.of(configuration).then(TelemetryConfiguration::batch).or(3);
    }

    /**
     * Sampling period in milliseconds: samplingFreqSec 10 gives 10000 ms.
     */
    private int samplingFreq() {
        int secs = Opt.of(configuration).then(TelemetryConfiguration::samplingFreqSec).or(10);
        return secs * 1000;
    }

    //----------------------------------------------------------------------------------------------
    //
    // Internal
    //
    //----------------------------------------------------------------------------------------------

    private void flush(String conferenceId) {
        if (null == tempStats)
            tempStats = new ArrayList<>();

        // When no tick produced metrics there is nothing to upload, and the current list is kept.
        if (tempStats.isEmpty())
            return;

        // The upload is fire-and-forget: a failure is only printed, and the samples are not kept
        // for a retry.
        upload(conferenceId, tempStats).then(resolve -> {
            logger.d("uploaded stats " + resolve);
        }).error(Throwable::printStackTrace);

        // A new list is assigned instead of clearing the old one, so the list passed to upload is
        // left untouched.
        tempStats = new ArrayList<>();
    }

    /**
     * Runs for both JOINING and JOINED. A non-null tickHandler marks an active session, so everything
     * after the early return runs once per session, the device information sent once the
     * configuration allows it.
     */
    private synchronized void start() {
        if (null != tickHandler)
            return;

        // Cleared so that this session sends its own device information.
        device_information_sent = false;

        CalvofenSDK.audio().currentMediaDevice().then((input, solver) -> {
            currentMediaDevice = input;
        }).error(e -> {
            currentMediaDevice = null;
            e.printStackTrace();
        });
        CalvofenSDK.audio().registerUpdateDevices(mediaCurrentDeviceCallback);

        mediaDevicesInfo = new MediaDevicesInfo(CalvofenSDK.mediaDevice().getCameraContext(),
                CalvofenSDK.mediaDevice().getVideoCapturerProvider(MediaStreamType.Camera));

        // Captured now so a failed start can still flush under this conference id.
        String conferenceId = Opt.of(CalvofenSDK.conference().getConferenceId()).orNull();

        setState(TelemetryState.STARTING);

        // The local copy identifies this session inside the callback; stop and a later start
        // replace the field.
        Handler tickHandler = this.tickHandler = new Handler(Looper.getMainLooper());

        configuration().then(configuration -> {
            // A session stopped while its configuration loaded is left ended; a later one has its own.
            if (tickHandler != this.tickHandler) return;

            // A null or disabled configuration throws instead of starting the ticks.
            if (configuration == null) {
                throw new IllegalStateException("Couldn't load");
            }

            if (!configuration.enabled()) {
                throw new IllegalStateException("Stopped telemetry");
            }

            // Caches the configuration and schedules its ttl check.
            setConfigurationAfterRetrieval(configuration);

            logger.d("start: configuration := " + configuration);

            trySendDeviceInformation();

            // The counter is set before the state turns STARTED; the first tick fires one sampling
            // period later.
            this.nextPublishIn = batch();
            setState(TelemetryState.STARTED);

            // Removing first leaves at most one pending tick on this handler.
            tickHandler.removeCallbacks(this.tick);
            tickHandler.postDelayed(this.tick, this.samplingFreq());

        }).error(e -> {
            // Only the session that asked for this configuration is stopped; a newer session keeps
            // running.
            if (tickHandler == this.tickHandler) stop(conferenceId);
        });
    }

    private void setConfigurationAfterRetrieval(TelemetryConfiguration configuration) {
        // A null configuration keeps the previous one along with its pending ttl check.
        if (null != configuration) {
            this.configuration = configuration;
            postForConfigurationInvalidation();
        }
    }

    /**
     * ttl is in seconds. For example, ttl 300 schedules the check after 310000 ms. It runs on
     * handler rather than tickHandler, so stop does not cancel it.
     */
    private void postForConfigurationInvalidation() {
        // Dropping the pending check first leaves at most one ttl on handler.
        handler.removeCallbacks(ttl);
        if (null != configuration) {
            handler.postDelayed(ttl, (configuration.ttl + 10L) * 1000L);
        }
    }

    private synchronized void stop(String conferenceId) {
        // Without an active session stop does nothing, so repeated end states act only once.
        if (null != tickHandler) {
            previousWebrtcMetrics = null;
            mediaDevicesInfo = null;
            CalvofenSDK.audio().unregisterUpdateDevices(mediaCurrentDeviceCallback);
            currentMediaDevice = null;
            //cancel the session and remove everything from it
            device_information_sent = false;
            // STOPPED is posted before the pending tick is cancelled.
            setState(TelemetryState.STOPPED);
            tickHandler.removeCallbacks(this.tick);
            // Clearing the field also keeps a tick that is already running from reposting, because
            // repost checks it.
            this.tickHandler = null;

            // With no conference id the remaining samples stay in tempStats until the next flush.
            if (null != conferenceId)
                flush(conferenceId);
        }
    }

    /**
     * Rescheduling ends once stop has cleared tickHandler or while no configuration is loaded.
     */
    private void repost() {
        try {
            if (null != this.configuration && null != this.tickHandler) {
                this.tickHandler.postDelayed(this.tick, this.samplingFreq());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setState(TelemetryState state) {
        // Every change is also posted on the event bus as TelemetryStateUpdated.
        this.state = state;
        getEventBus().post(new TelemetryStateUpdated(state));
    }

    //----------------------------------------------------------------------------------------------
    //
    // Bus
    //
    //----------------------------------------------------------------------------------------------

    public class WaitForConference {

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(SocketStateChangeEvent event) {
            // Each socket connect refreshes the configuration; while the cache is still fresh it
            // is returned as it is.
            if (WebSocketState.CONNECTED == event.state) {
                configuration().then((ThenVoid<TelemetryConfiguration>) value -> {
                    logger.d("configuration reloaded " + value);
                }).error(e -> {
                    logger.e("Configuration loading issue", e);
                });
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        @SuppressWarnings("unused")
        public void onEvent(ConferenceStatusUpdatedEvent event) {
            // JOINING and JOINED both call start, and the second call returns at once because
            // tickHandler is already set. Any other state stops the session, and it flushes only
            // when the event carries a conference.
            switch (event.state) {
                case CREATING:
                case CREATED:
                    break;
                case JOINING:
                case JOINED:
                    start();
                    break;
                default:
                    stop(Opt.of(event.conference)
                            .then(Conference::getId).orNull());
                    break;
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    //
    // Environment
    //
    //----------------------------------------------------------------------------------------------

    public void registerEnvironment(SdkEnvironment service, String version) {
        register(service, version);
    }

    public static void register(SdkEnvironment environment, String version) {
        // Null arguments are ignored, and a later version for an environment that is already
        // present is dropped.
        if (null == environment || null == version) return;

        if (!ENVIRONMENT.containsKey(environment))
            ENVIRONMENT.put(environment, version);
    }
}
