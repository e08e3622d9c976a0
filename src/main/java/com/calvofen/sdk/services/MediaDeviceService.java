/*
 * Owns the media engine lifecycle for the SDK. It builds a MediaEngineEnvironment once, from the
 * first telemetry configuration or with defaults when media is requested first, and then creates
 * and releases the MediaSDK that conferences use. Video rendering goes through one VideoSinkHolder
 * per sink, and attaching a stream always detaches that sink's previous stream first. The
 * constructor registers a MediaProvider with ViewFactory so that views reach the EGL context,
 * attach and detach through this instance. Camera switching, noise reduction and version queries
 * read the shared media and mediaEngineEnvironment fields, and several fall back to false, null or
 * an empty string when these are absent.
 */
package com.calvofen.sdk.services;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvofen.android.media.MediaEngineEnvironment;
import com.calvofen.android.media.MediaEngineNativeWrapper;
import com.calvofen.android.media.MediaStream;
import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.android.media.stream.MediaStreamType;
import com.calvofen.android.media.stream.StreamListener;
import com.calvofen.android.media.utils.ComfortNoiseLevel;
import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.ThenPromise;
import com.calvofen.sdk.events.CameraSwitchErrorEvent;
import com.calvofen.sdk.events.CameraSwitchSuccessEvent;
import com.calvofen.sdk.exceptions.CalvofenSDKNotInitializedException;
import com.calvofen.sdk.logger.CalvofenLogger;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.media.camera.CameraCapturerProvider;
import com.calvofen.sdk.media.camera.CameraContext;
import com.calvofen.sdk.media.camera.CameraEnumeratorLollipopWrapper;
import com.calvofen.sdk.media.camera.CameraEnumeratorPreLollipopWrapper;
import com.calvofen.sdk.services.audio.LocalInputAudioForwarder;
import com.calvofen.sdk.services.media.DefaultVideoAdapter;
import com.calvofen.sdk.services.media.VideoAdapter;
import com.calvofen.sdk.services.media.VideoSinkHolder;
import com.calvofen.sdk.services.telemetry.rest.TelemetryConfiguration;
import com.calvofen.sdk.utils.DeprecatedSince;
import com.calvofen.sdk.utils.Opt;
import com.calvofen.sdk.utils.Validate;
import com.calvofen.sdk.views.ViewFactory;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBaseInteracts;
import org.webrtc.VideoSink;

public class MediaDeviceService extends AbstractCalvofenService {

    private final static String MEDIAENGINE_INCOMPATIBILITY_ERROR = "The MediaEngine environment is invalid. Please check your device compatibility";

    private final static String VOXEETSDK_INITIALIZED_ERROR = "This method can't be called without an uninitialized SDK";

    private final static CalvofenLogger Logger = new CalvofenLogger(MediaDeviceService.class.getSimpleName());

    /**
     * Stays null until onCheckForInitialTelemetryConfiguration succeeds. createMedia,
     * getSDPVersion and the version getters all check it, and a failed build leaves it null so
     * that createMedia can try again.
     */
    private MediaEngineEnvironment mediaEngineEnvironment; //initialize on telemetry configuration retrieved, and before media initialization

    /**
     * Set inside createMedia before init has finished and set to null by releaseMedia, so hasMedia
     * already reports true while init is still running.
     */
    private MediaSDK media;

    /**
     * Registered with the engine environment's forwarder at the moment that environment is built.
     */
    final LocalInputAudioForwarder localInputAudioForwarder = new LocalInputAudioForwarder();

    /**
     * Holds one holder per sink, created on demand by getOrCreate. Copy-on-write lets the loops in
     * releaseMedia and getOrCreate iterate while other threads add holders.
     */
    private CopyOnWriteArrayList<VideoSinkHolder> videoSinkHolders;

    private VideoAdapter videoAdapter;

    private CameraContext enumerator;

    private CameraCapturerProvider defaultCapturerProvider;

    /**
     * Has three states: null means no override was requested, and true or false is the first
     * caller's choice.
     */
    private static Boolean enableDvcDebugLogs = null;

    /**
     * Only the first call takes effect: it stores the flag and returns true, and any later call
     * returns false and keeps the stored value. The flag matters only if it is set before the
     * engine environment is built, because onCheckForInitialTelemetryConfiguration reads it once
     * and returns early after that.
     */
    public static boolean enableDvcDebugLogs(boolean enable) {
        if (null != enableDvcDebugLogs) {
            return false;
        }
        enableDvcDebugLogs = enable;
        return true;
    }

    private CameraVideoCapturer.CameraEventsHandler cameraEventsHandler;

    public MediaDeviceService(@NonNull SdkEnvironmentHolder environment) {
        super(environment);

        this.defaultCapturerProvider = new CameraCapturerProvider(environment.getApplicationContext());

        this.videoSinkHolders = new CopyOnWriteArrayList<VideoSinkHolder>();

        // Camera enumeration uses the Lollipop wrapper from API 21 and the pre-Lollipop wrapper on
        // older devices. In both cases the front camera is the initial default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            enumerator = new CameraEnumeratorLollipopWrapper(environment.getApplicationContext());
        } else {
            enumerator = new CameraEnumeratorPreLollipopWrapper(environment.getApplicationContext());
        }
        enumerator.setDefaultCameraFront(true);

        // Registers statically with ViewFactory, so views it creates route EGL access and stream
        // attachment back to this service instance.
        ViewFactory.set(new ViewFactory.MediaProvider() {
            @Override
            public EglBaseInteracts.Context getEglContext() {
                return MediaDeviceService.this.getEglContext();
            }

            @Override
            public boolean hasMedia() {
                return MediaDeviceService.this.hasMedia();
            }

            @Override
            public boolean isLocalFrontFacingCameraStream(MediaStream stream) {
                // True only for a camera stream that has at least one video track, whose peerId
                // equals this session's participant id, and whose current capturer name the
                // enumerator reports as front-facing.
                final String myParticipantId = getSDKService(SessionService.class).getParticipantId();
                if (null != stream && MediaStreamType.Camera.equals(stream.getType())
                        && !stream.videoTracks().isEmpty() && null != stream.peerId() && stream.peerId().equals(myParticipantId)) {

                    // The stream type is Camera here, so getVideoCapturerProvider returns the
                    // default provider and not null.
                    String capturer_name = getVideoCapturerProvider(stream.getType()).getCurrentCapturerName();

                    return enumerator.isFrontFacing(capturer_name);
                }
                return false;
            }

            @Override
            public boolean attachMediaStream(MediaStream stream, VideoSink sink) {
                return MediaDeviceService.this.attachMediaStream(stream, sink);
            }

            @Override
            public void unAttachMediaStream(VideoSink sink) {
                MediaDeviceService.this.unAttachMediaStream(sink);
            }
        });

        setVideoAdapter(new DefaultVideoAdapter());

    }

    /**
     * Synchronized together with the null check below, so that concurrent calls from the telemetry
     * path and from createMedia build at most one environment.
     */
    synchronized void onCheckForInitialTelemetryConfiguration(TelemetryConfiguration configuration) {
        try {
///////////////////////////////////////////////////////////////////////////
// protection to ensure the ME lib is correctly initialized only once
///////////////////////////////////////////////////////////////////////////
            if (null != mediaEngineEnvironment) return;

///////////////////////////////////////////////////////////////////////////
// debug logs are used when the configuration requests the debug level
// or when they were forced through enableDvcDebugLogs, and only if DVC is enabled
///////////////////////////////////////////////////////////////////////////

            boolean enableDVC = false;
            // Both lookups tolerate a null configuration or a missing dvc section: shouldBeDebug
            // becomes false and dvcEnabled defaults to false.
            boolean shouldBeDebug = "debug".equals(Opt.of(configuration).then(c -> c.dvc).then(c -> c.logLevel).orNull());
            boolean dvcEnabled = Opt.of(configuration).then(c -> c.dvc).then(dvc -> dvc.enabled).or(false);

            Logger.d("onCheckForInitialTelemetryConfiguration: isDebug:= " + shouldBeDebug + " dvcEnabled := " + dvcEnabled);
            // Example: dvc.enabled true, logLevel "info" and an earlier enableDvcDebugLogs(true)
            // give enableDVC true, so debug is on. With dvc.enabled false, the third argument is
            // false whatever the other flags say.
            if (shouldBeDebug) {
                enableDVC = true;
            } else if (null != enableDvcDebugLogs && enableDvcDebugLogs) {
                enableDVC = true;
            }

            mediaEngineEnvironment = new MediaEngineEnvironment(
                    getSdkEnvironmentHolder().getApplicationContext(),
                    dvcEnabled,
                    dvcEnabled && enableDVC
            );
            mediaEngineEnvironment.getLocalInputAudioForwarder()
                    .register(localInputAudioForwarder);
        } catch (MediaEngineException e) {
            Logger.e("on initial configuration for ME issue", e);
            //there is a failure. mediaEngineEnvironment stays null, and will be handled as that, any given time and it will be retried or fail
        }
    }

    //
    //  MEDIA SDK CORE METHODS
    //

    public boolean hasMedia() {
        return this.media != null;
    }

    @Nullable
    public MediaSDK getMedia() {
        return media;
    }

    @Nullable
    public EglBaseInteracts.Context getEglContext() {
        // Null when there is no media or when the media has no EGL base.
        return Opt.of(media).then(x -> x.getEglBase()).then(e -> e.getEglBaseContext()).orNull();
    }

    /**
     * Returns false without touching any holder when there is no media or the sink is null.
     * Otherwise the sink's holder is detached before the new attach, so one sink never carries two
     * streams. A null mediaStream is passed to the holder as it is.
     */
    public boolean attachMediaStream(@Nullable MediaStream mediaStream, @Nullable VideoSink sink) {
        MediaSDK mediaSDK = media;
        if (null == mediaSDK) return false;

        VideoSinkHolder holder = getOrCreate(sink);
        if (null == holder) return false;

        unAttachMediaStream(sink);

        holder.attach(mediaSDK, mediaStream);

        return true;
    }

    /**
     * Finds the holder through getOrCreate, so detaching an unknown sink registers a new holder
     * for it. media may be null here and is handed to unattach as it is.
     */
    public boolean unAttachMediaStream(@Nullable VideoSink sink) {
        VideoSinkHolder holder = getOrCreate(sink);
        if (null == holder) return false;

        holder.unattach(media);

        return true;
    }

    /**
     * Returns false instead of throwing when there is no media. Engine errors propagate as
     * MediaEngineException.
     */
    public boolean setNoiseReduction(boolean state) throws MediaEngineException {
        if (null != this.media) {
            this.media.setDNRMode(state);
            return true;
        }
        return false;
    }

    public boolean isNoiseReductionEnabled() {
        if (null != this.media) {
            return this.media.isDNREnabled();
        }
        return false;
    }

    public boolean isNoiseReductionRunning() throws MediaEngineException {
        if (null != this.media) {
            return this.media.isDNRRunning();
        }
        return false;
    }

    /**
     * Resolves true on success and false on a switch error instead of rejecting, and posts either
     * outcome on the event bus. Validate.notNull checks for media before any switch is attempted.
     * On success the camera context's default facing is updated to the camera now in use.
     */
    public Promise<Boolean> switchCamera() {
        return new Promise(solver -> {

            Validate.notNull(getMedia(), "media");

            defaultCapturerProvider.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                @Override
                public void onCameraSwitchDone(boolean isFrontCamera) {
                    getCameraContext().setDefaultCameraFront(isFrontCamera);

                    getEventBus().post(new CameraSwitchSuccessEvent(isFrontCamera));
                    solver.resolve(true);
                }

                @Override
                public void onCameraSwitchError(String errorDescription) {
                    getEventBus().post(new CameraSwitchErrorEvent(errorDescription));
                    solver.resolve(false);
                }
            });
        });
    }

    /**
     * Only Camera streams have a capturer provider; every other type gets null.
     */
    public CameraCapturerProvider getVideoCapturerProvider(@NonNull MediaStreamType mediaStream) {
        switch (mediaStream) {
            case Camera:
                return this.defaultCapturerProvider;
            default:
                return null;
        }
    }

    public CameraContext getCameraContext() {
        return enumerator;
    }

    /**
     * Searches the holders in order and compares each with the sink through equals. A miss appends
     * a new holder, so repeated calls with the same sink reuse one holder. A null sink gets no
     * holder.
     */
    @Nullable
    private VideoSinkHolder getOrCreate(@Nullable VideoSink sink) {
        if (null == sink) return null;

        for (VideoSinkHolder holder : videoSinkHolders) {
            if (holder.equals(sink)) {
                return holder;
            }
        }

        VideoSinkHolder nholder = new VideoSinkHolder(sink);
        videoSinkHolders.add(nholder);

        return nholder;
    }

    @Nullable
    File getGlobalLogFile() {
        MediaEngineEnvironment environment = mediaEngineEnvironment;
        if (null == environment) return null;
        return environment.getGlobalLogFile();
    }

    /**
     * Teardown runs in order: sinks are cleared, then the holder list, then the capturer, and the
     * media reference is dropped before stop() runs, so hasMedia is false from that point. The
     * solver receives stop()'s promise, or an already resolved true when there was no media.
     */
    Promise<Boolean> releaseMedia() {
        return new Promise<>(solver -> {

            for (VideoSinkHolder holder : videoSinkHolders) {
                if (holder.hasVideoSink()) {
                    holder.clear();
                }
            }

            videoSinkHolders.clear();

            if (null != defaultCapturerProvider) {
                defaultCapturerProvider.clear();
            }

            MediaSDK mediaSDK = media;
            media = null;
            solver.resolve(null != mediaSDK ? mediaSDK.stop() : Promise.resolve(true));
        });
    }

    /**
     * Requires an initialized SDK. A missing engine environment is built on the spot from a null
     * configuration, and if it is still missing the promise is rejected. Otherwise the environment
     * is initialized, a MediaSDK is built and stored in media, init runs with the token and flags,
     * and the promise resolves with the stored instance. Any failure in that chain rejects with
     * its error.
     */
    Promise<MediaSDK> createMedia(
            @NonNull Context context,
            @NonNull String accessToken,
            @NonNull StreamListener streamListener,
            boolean isSimulcast,
            boolean isCollectAudioStats,
            boolean isSDKDebug) {
///////////////////////////////////////////////////////////////////////////
// protection to ensure with have an fully initialized SDK before the call to ME
///////////////////////////////////////////////////////////////////////////
        if (!getSdkEnvironmentHolder().isInitialized()) {
            throw new CalvofenSDKNotInitializedException("This method can't be called without an uninitialized SDK");
        }
///////////////////////////////////////////////////////////////////////////
// protection to ensure that if the first telemetry call has not be done yet
// the next call is trying to fight against it
///////////////////////////////////////////////////////////////////////////
        if (null == mediaEngineEnvironment) {
            // A null configuration leaves dvcEnabled false, so the environment is created without
            // DVC and without its debug logs.
            onCheckForInitialTelemetryConfiguration(null);
        }
///////////////////////////////////////////////////////////////////////////
// if still no media engine environment, fail here
///////////////////////////////////////////////////////////////////////////
        if (null == mediaEngineEnvironment) {
            return Promise.reject(
                    new MediaEngineException(MEDIAENGINE_INCOMPATIBILITY_ERROR));
        }

        return new Promise<>(solver -> {
            mediaEngineEnvironment.initialize()
                    .then((ThenPromise<Boolean, Object>) result -> {
                        media = new MediaSDK(mediaEngineEnvironment,
                                context,
                                defaultCapturerProvider,
                                streamListener,
                                isSimulcast);

                        return media.init(accessToken, isSimulcast, isCollectAudioStats, isSDKDebug);
                    }).then((result) -> {
                solver.resolve(media);
            }).error(error -> {
                solver.reject(error);
            });
        });
    }

    /**
     * A null adapter is accepted and turns updateSDP into a no-op.
     */
    public void setVideoAdapter(VideoAdapter videoAdapterCompat) {
        this.videoAdapter = videoAdapterCompat;
    }

    void updateSDP(String value) {
///////////////////////////////////////////////////////////////////////////
// use the video adapter to update SDP settings before the push
///////////////////////////////////////////////////////////////////////////
        if (null != videoAdapter) {
            videoAdapter.updateSDP(value);
        }
    }

    private void setDefaultCameraCapturer(CameraCapturerProvider capturer) {
        this.defaultCapturerProvider = capturer;
    }

    /**
     * Delegates to the local audio of AudioService and can throw its MediaEngineException.
     */
    @Deprecated
    @DeprecatedSince("3.7")
    public void setComfortNoiseLevel(ComfortNoiseLevel level) throws MediaEngineException {
        getSDKService(AudioService.class).getLocal().setComfortNoiseLevel(level);
    }

    @Deprecated
    @DeprecatedSince("3.7")
    public ComfortNoiseLevel getComfortNoiseLevel() throws MediaEngineException {
        return getSDKService(AudioService.class).getLocal().getComfortNoiseLevel();
    }

    /**
     * Throws CalvofenSDKNotInitializedException before initialization, and MediaEngineException
     * when the engine environment has not been built.
     */
    String getSDPVersion() throws MediaEngineException, IllegalStateException {
        if (!getSdkEnvironmentHolder().isInitialized()) {
            throw new CalvofenSDKNotInitializedException(VOXEETSDK_INITIALIZED_ERROR);
        }
        if (null != mediaEngineEnvironment) {
            return mediaEngineEnvironment.getNativeWrapper().getSDPVersion();
        } else {
            throw new MediaEngineException(MEDIAENGINE_INCOMPATIBILITY_ERROR);
        }
    }

    /**
     * Falls back to an empty string when the engine environment or its native wrapper is
     * unavailable; the database version getter below works the same way.
     */
    public String getCacVersion() {
        return Opt.of(mediaEngineEnvironment)
                .then(MediaEngineEnvironment::getNativeWrapper)
                .then(MediaEngineNativeWrapper::getCacVersion)
                .or("");
    }

    public String getCacDatabaseVersion() {
        return Opt.of(mediaEngineEnvironment)
                .then(MediaEngineEnvironment::getNativeWrapper)
                .then(MediaEngineNativeWrapper::getCacDatabaseVersion)
                .or("");
    }

}
