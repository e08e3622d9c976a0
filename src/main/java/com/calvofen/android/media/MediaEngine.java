package com.calvofen.android.media;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.calvofen.android.media.capture.audio.AudioCaptureMode;
import com.calvofen.android.media.capture.audio.Mode;
import com.calvofen.android.media.capture.audio.noise.StandardNoiseReduction;
import com.calvofen.android.media.client.DvcClientDump;
import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.android.media.errors.PeerConnectionDisconnectedError;
import com.calvofen.android.media.errors.PeerConnectionFailedError;
import com.calvofen.android.media.stream.MediaStreamType;
import com.calvofen.android.media.stream.StreamListener;
import com.calvofen.android.media.utils.ComfortNoiseLevel;
import com.calvofen.android.media.utils.DvcAlarm;
import com.calvofen.android.media.utils.DvcSeverity;
import com.calvofen.android.media.utils.DvcStats;
import com.calvofen.android.media.utils.MediaStats;
import com.calvofen.android.media.utils.PeerConnectionState;
import com.calvofen.android.media.utils.PromiseQueue;
import com.calvofen.android.media.utils.VideoCapturerBundle;
import com.calvofen.android.media.utils.VideoCapturerProvider;
import com.calvofen.android.media.utils.VideoSourceWrapper;
import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.Solver;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.CapturerObserver;
import org.webrtc.EglBase;
import org.webrtc.EglBaseInteracts;
import org.webrtc.PeerConnection;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.audio.WebRtcOverrideRecordThread;
import org.webrtc.voiceengine.WebRtcAudioManager;

/**
 * Native Media engine class. This defines the interface of the media engine class in the MediaEngine .so
 */
public abstract class MediaEngine
{
    public static final String TAG = MediaEngine.class.getSimpleName();
    public static Context Context;
    private static final String VIDEO_CAPTURER_THREAD_NAME = "VideoCapturerThread";

    //indicate if the master stream has been added just once
    private boolean master_stream_added = false;

    protected StreamListener streamListener;

    /**
     * Set once in stop() and never cleared, so an engine cannot be restarted after stop().
     */
    protected boolean released = false;

    //indicate if DNR has been set or not
    private boolean isDNREnabled = true;

    //hashmap that link a video sink to its corresponding native video sink renderer
    private HashMap<VideoSink, Long> videoSinks = new HashMap<>();
    private static HandlerThread ThreadHandler;

    //indicate if audio stream is muted at the mixing level
    private boolean isOutputMuted = false;

    private HashMap<String, Boolean> muted = new HashMap<>();

    //video capturer for media engine capture (screen share)
    private VideoSourceWrapper videoSourceForCapturerScreenShare = null;
    //video capturer for media engine capture (camera)
    private VideoSourceWrapper videoSourceForCapturerCamera = null;
    protected Handler mHandler;
    private final MediaEngineNativeWrapper nativeWrapper;
    private VideoCapturerProvider videoCapturerProvider;
    private MediaEngineEnvironment environment;

    public final NativeAudioCapture audioCapture = new NativeAudioCapture();

    /**
     * Serializes init, stop, fetches and dump creation in enqueue order.
     */
    protected PromiseQueue mQueue;


    /**
     * Constructor
     *
     * @param context                context of the application
     * @param videoCapturerProvider  Used to create/dispose a videoCapturer if needed
     * @param listener               callback for engine call event (session update, ice candidate update, stream update, etc.)
     * @param microphoneDisabledMode true to deactivate the microphone
     */
    public MediaEngine(MediaEngineEnvironment environment,
                       Context context,
                       VideoCapturerProvider videoCapturerProvider,
                       StreamListener listener,
                       boolean microphoneDisabledMode) {
        this.environment = environment;
        this.nativeWrapper = environment.getNativeWrapper();
        this.videoCapturerProvider = videoCapturerProvider;
        // The static field is named Context, which is why the fully qualified class name is used.
        // initVideoCapturer reads it when initializing a capturer, so the most recently
        // constructed engine's context wins.
        MediaEngine.Context = context;
        // These WebRTC audio settings are static and process-wide. They are applied on every
        // construction, before native init.
        WebRtcAudioManager.setStereoOutput(true);
        WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(true);

        // With microphoneDisabledMode true, the record thread is told not to use the microphone.
        WebRtcOverrideRecordThread.activateMicrophone(!microphoneDisabledMode);

        MediaEngine.Context = context;
        streamListener = listener;
        // The handler thread is static and shared by every engine instance. It is created by the
        // first constructor call, and this class never quits it.
        if (null == ThreadHandler) {
            ThreadHandler = new HandlerThread("SDK");
            ThreadHandler.start();
        }
        mHandler = new Handler(ThreadHandler.getLooper());

        mQueue = new PromiseQueue();
    }

    /**
     * The delay is in milliseconds, and the runnable runs on the shared SDK thread.
     */
    protected void postDelayed(Runnable runnable, int remaining) {
        mHandler.postDelayed(runnable, remaining);
    }

    /**
     * Init of the Media Engine. This method is responsible to create and init the native all classes and attributes
     * needed to make the Media Engine running. It is also responsible to properly set video properties and some other
     * flags.
     *
     * @param conferenceId Identifier of the conference (conference ID)
     * @param isP2P        True if the room is created for a P2P call
     * @param isVideoAsked indicate if local video is on or off
     * @return a promise resolving to true if init went through
     */
    public Promise<Boolean> init(String conferenceId,
                                    boolean isP2P,
                                    boolean isVideoAsked,
                                    boolean isDebugMode) {
        // Init is serialized through the queue and runs on the environment looper. A false native
        // result is turned into an exception so that both paths reject the promise.
        return mQueue.enqueue((Solver<Boolean> solver) ->
                environment.postOnEnvironmentLooper(() -> {
                    try {
                        if (!nativeWrapper.init(this, conferenceId, isDebugMode, isP2P)){
                            throw new MediaEngineException("An error occurred during init");
                        }
                    } catch (Exception e) {
                        Log.e(TAG,  "previously not caught exception :", e);
                        solver.reject(e);
                        return;
                    }
                    // Video is started only after native init succeeded, because startVideo
                    // returns false while not initialized. The video track is created whatever
                    // startVideo returns.
                    if (isVideoAsked) {
                        startVideo();
                        nativeWrapper.createAndAddVideoTrack();
                    }
                    solver.resolve(true);
                })
        );
    }

    /**
     * Check if media engine is already initialized or not
     *
     * @return true if already initialized
     */
    public boolean isInitialized() {
        // Initialization state is kept by the native wrapper, while released is a Java flag. After
        // stop() both checks are needed.
        return this.nativeWrapper.isInitialized();
    }

    /**
     * Subclasses are told about the new EglBase so they can rebind anything built on the old one.
     */
    private void resetEglContext() {
        this.environment.resetEglContext();
        onEglBaseRecreated(environment.getEglBase());
    }

    protected abstract void onEglBaseRecreated(EglBase eglBase);

    /**
     * Get if media engine is released
     *
     * @return media engine is released ?
     */
    public boolean isReleased() {
        return released;
    }

    /**
     * Stop audio and video capture, release resources and delete peerconnection, screenshare and all listeners
     *
     * @return boolean true if all resources has been released
     */
    public Promise<Boolean> stop() {
        return mQueue.enqueue((Solver<Boolean> promiseAction) -> {

            // A second stop resolves true at once, so stop() can be called any number of times.
            if (released) {
                promiseAction.resolve(true);
                return;
            }

            // The flag is set before teardown, so calls guarded by released return early from here
            // on. stopScreenCapturer and stopVideo do not check it, so they still run below.
            released = true;

            Log.d(TAG, "stop: releasing ressources");

            // Screen share is stopped before the camera, and both before the listener learns of
            // the shutdown.
            stopScreenCapturer();
            stopVideo();

            streamListener.onShutdown();

            //release native classes & attributes
            mHandler.post(() -> {
                nativeWrapper.release();

                promiseAction.resolve(true);

                // Native renderers are freed 5000 ms (5 seconds) after the native release, on the
                // same SDK handler thread. Until then the map still holds their handles.
                mHandler.postDelayed(MediaEngine.this::releaseNativeRenderers, 5000);
            });

        });
    }

    /**
     * Start local video capture
     *
     * @return boolean true if video capture went through
     */
    public boolean startVideo() {
        if (!isInitialized())
            return returnIssue("startAudio while not initialized");
        if (released)
            return returnIssue("startVideo while released");

        return startVideo(null);
    }

    /**
     * Start screen capture
     *
     * @return boolean true if screen capture went through
     */
    public boolean startScreenCapturer(final VideoCapturer videoCapturer,
                                       int videoWidth,
                                       int videoHeight,
                                       int videoFPS) {

        if (!isInitialized())
            return returnIssue("startScreenCapturer while not initialized");
        if (released)
            return returnIssue("startScreenCapturer while released");

        // Only one screen share at a time. A second call while one is active, or a null capturer,
        // returns false without touching the given capturer.
        if (videoCapturer != null && videoSourceForCapturerScreenShare == null) {
            initVideoCapturer(videoCapturer, true, videoWidth, videoHeight, videoFPS);

            // initVideoCapturer assigns this field, so non-null here means a wrapper was created.
            if (videoSourceForCapturerScreenShare != null) {
                nativeWrapper.startScreenShare(videoSourceForCapturerScreenShare.capturerNativeSource);
                return true;
            }
        }

        return false;
    }

    /**
     * Stop screen capture
     *
     * @return boolean true if screen capture stopped went through
     */
    public boolean stopScreenCapturer() {

        if (null != videoSourceForCapturerScreenShare) {
            VideoCapturer capturer = videoSourceForCapturerScreenShare.videoCapturer;

            // An interrupted stop is only logged, and provider callback exceptions are swallowed.
            // Teardown therefore always reaches the native stop, dispose and field reset.
            try {
                capturer.stopCapture();
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage());
            }

            try {
                videoCapturerProvider.onVideoCapturerDisposed(capturer);
            } catch (Exception e) {
            }

            //stop screen share
            nativeWrapper.stopScreenShare();
            // The capturer is disposed only after the native screen share has been stopped.
            capturer.dispose();
            if (null != videoSourceForCapturerScreenShare.surfaceTextureHelper)
                videoSourceForCapturerScreenShare.surfaceTextureHelper.dispose();
            //set to null the video source
            videoSourceForCapturerScreenShare = null;

            return true;
        }

        return false;
    }

    //release native video renderer which has been previously created
    private void releaseNativeRenderers() {
        HashMap<VideoSink, Long> intermediateVideoSinks = videoSinks;

        // The field is detached before the handles are freed. The lookup methods check released
        // first, and stop() sets released before this is scheduled, so they return 0 instead of
        // reading the null map.
        videoSinks = null;

        for (VideoSink key : intermediateVideoSinks.keySet()) {
            Long renderer = intermediateVideoSinks.get(key);
            if (null != renderer && 0 != renderer) {
                nativeWrapper.freeVideoSinkRenderer(renderer);
            }
        }
        intermediateVideoSinks.clear();
    }

    //Init video capturer given in parameter.
    private void initVideoCapturer(VideoCapturer videoCapturer, boolean forMediaScreen, int videoWidth, int videoHeight, int videoFPS) {
        EglBaseInteracts.Context eglContext = environment.getEglBase().getEglBaseContext();
        SurfaceTextureHelper helper = null;

        try {
            helper = SurfaceTextureHelper.create(VIDEO_CAPTURER_THREAD_NAME, eglContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The retry after recreating the EGL context happens once and is not wrapped. An exception
        // there propagates, and whatever the second create returns is passed to initialize.
        if (null == helper) {
            //creation failed, recreate the egl context and retry
            resetEglContext();
            helper = SurfaceTextureHelper.create(VIDEO_CAPTURER_THREAD_NAME, environment.getEglBase().getEglBaseContext());
        }

        //get native video capture source (create it if not exists)
        long capturerNativeSource = nativeWrapper.createVideoSource(forMediaScreen);
        VideoSource capturerVideoSource = new VideoSource(capturerNativeSource);

        //create a capturerSource which wraps the videoCapture input and the videoSource to be attach
        //with the native one.
        VideoSourceWrapper capturerSource =
                new VideoSourceWrapper(videoCapturer,
                        capturerVideoSource,
                        capturerNativeSource,
                        helper);

        //listen to the capture observer to be notified when videoCapture has captured a video
        CapturerObserver observer = capturerSource.capturerVideoSource.getCapturerObserver();
        // The wrapper is stored before initialize and startCapture. If either throws, the field is
        // already set, and the stop methods will find and tear it down.
        if (forMediaScreen)
            videoSourceForCapturerScreenShare = capturerSource;
        else
            videoSourceForCapturerCamera = capturerSource;
        // This reads the static Context set by the most recent constructor.
        videoCapturer.initialize(helper, MediaEngine.Context, observer);
        videoCapturer.startCapture(videoWidth, videoHeight, videoFPS);
    }

    /**
     * Start local video capture based on camera device name
     *
     * @return boolean true if video capture went through
     */
    public boolean startVideo(String deviceName) {
        if (!isInitialized())
            return returnIssue("startAudio while not initialized");
        if (released)
            return returnIssue("startVideo while released");

        // The camera is started once. A second call while a camera source exists returns false.
        // deviceName, null included, is passed straight to the provider.
        if (null == videoSourceForCapturerCamera) {
            VideoCapturerBundle bundle = videoCapturerProvider.createVideoCapturer(deviceName);
            VideoCapturer videoCapturer = bundle.videoCapturer;

            if (null != videoCapturer) {
                initVideoCapturer(videoCapturer, false, bundle.width, bundle.height, bundle.frameRate);
            }

            // Non-null only if the provider returned a capturer and initVideoCapturer stored it.
            if (videoSourceForCapturerCamera != null) {
                nativeWrapper.startVideo(videoSourceForCapturerCamera.capturerNativeSource);
                return true;
            }
        }

        return false;
    }

    /**
     * Starts capturing audio
     *
     * @return false if the engine is not yet initialized or if it has been released
     */
    public boolean startAudio() throws MediaEngineException {
        if (!isInitialized())
            return returnIssue("startAudio while not initialized");
        if (released)
            return returnIssue("startAudio while released");

        this.nativeWrapper.startAudio();
        return true;
    }

    /**
     * Stops capturing audio
     *
     * @return false if the engine is not yet initialized or if it has been released
     */
    public boolean stopAudio() throws MediaEngineException {
        if (!isInitialized())
            return returnIssue("stopAudio while not initialized");
        if (released)
            return returnIssue("stopAudio");
        this.nativeWrapper.stopAudio();
        return true;
    }

    /**
     * Stop local video capture
     *
     * @return boolean true if video capture stopped went through
     */
    public boolean stopVideo() {
        if (null != videoSourceForCapturerCamera) {
            VideoCapturer capturer = videoSourceForCapturerCamera.videoCapturer;
            try {
                capturer.stopCapture();
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage());
            }

            try {
                videoCapturerProvider.onVideoCapturerDisposed(capturer);
            } catch (Exception e) {
            }

            // The native video stop is only issued once a master stream has been reported. The
            // flag is set in checkMasterStream and cleared when a peer connection is closed. The
            // Java capturer is torn down either way.
            if (master_stream_added)
                nativeWrapper.stopVideo();
            capturer.dispose();
            if (null != videoSourceForCapturerCamera.surfaceTextureHelper)
                videoSourceForCapturerCamera.surfaceTextureHelper.dispose();
            videoSourceForCapturerCamera = null;

            return true;
        }
        return false;
    }

    /**
     * Attach a peer's video stream to the given renderer
     *
     * @param videoSink   the renderer to display the video stream
     * @param mediaStream the media stream to retrieve owner and type information
     * @return true if the stream has been attached
     */
    public boolean attachMediaStream(VideoSink videoSink, MediaStream mediaStream) {
        if (!isInitialized())
            return returnIssue("attachmediaStream while not initialized");
        if (released)
            return returnIssue("attachMediaStream while released");

        // A stream needs both a non-empty label and a non-empty peerId. A null stream is logged as
        // "null".
        if (mediaStream == null || TextUtils.isEmpty(mediaStream.label()) || TextUtils.isEmpty(mediaStream.peerId())) {
            Log.d(TAG, "attachMediaStream: invalid attach := " + mediaStream);
            return false;
        }

        //get the correct videoRenderer based on the given videoSink
        long videoSinkRenderer = getOrCreateVideoSinkRenderer(videoSink);
        // 0 means not initialized, released, or the native side returned no renderer for this
        // sink.
        if (0 == videoSinkRenderer) {
            Log.d(TAG, "attachMediaStream: can't be called for " + videoSink);
            return false;
        }

        Log.d(TAG, "attachMediaStream: calling for " + videoSinkRenderer);

        //attach the stream given a media stream and a renderer
        nativeWrapper.attachMediaStream(mediaStream.peerId(), mediaStream.label(), videoSinkRenderer);

        return true;

    }

    /**
     * Un attach a peer's video stream from the given renderer
     */
    public void unattachMediaStream(VideoSink videoSink, MediaStream mediaStream) {
        //get the renderer in the hashmap of known videoSink
        long videoSinkRenderer = getVideoSinkRenderer(videoSink);
        // This never creates a renderer. A sink that was never attached has no entry and returns
        // here.
        if (0 == videoSinkRenderer)
            return;
        Log.d(TAG, "unattachMediaStream: calling for " + videoSinkRenderer);

        // A null peerId or label returns silently. Unlike attach, empty strings are passed to the
        // native side.
        if (0 == videoSinkRenderer || null == mediaStream || null == mediaStream.peerId() || null == mediaStream.label())
            return;

        //unattach native stream to the videoRenderer
        nativeWrapper.unAttachMediaStream(mediaStream.peerId(), mediaStream.label(), videoSinkRenderer);
    }

    /**
     * Mutes local user microphone
     *
     * @throws MediaEngineException If the engine is not yet initialized or if it has been released
     */
    public void mute() throws MediaEngineException {
        if (!isInitialized())
            throw new MediaEngineException("MediaEngine is not initialized");
        if (released)
            throw new MediaEngineException("MediaEngine is released");
        this.nativeWrapper.setMute(true);
    }


    /**
     * Mutes a peer
     *
     * @return True if we successfully muted the peer
     */
    public boolean mute(String peerId) {
        if (!isInitialized())
            return returnIssue("mute while not initialized");
        if (released)
            return returnIssue("mute while released");
        return this.nativeWrapper.setMutePeer(peerId, true);
    }

    /**
     * Unmutes local user microphone
     *
     * @throws MediaEngineException If the engine is not yet initialized or if it has been released
     */
    public void unMute() throws MediaEngineException {
        if (!isInitialized())
            throw new MediaEngineException("MediaEngine is not initialized");
        if (released)
            throw new MediaEngineException("MediaEngine is released");
        this.nativeWrapper.setMute(false);
    }

    /**
     * Unmutes a peer
     *
     * @return True if we successfully unmutes the peer
     */
    public boolean unMute(String peerId) {
        if (!isInitialized())
            return returnIssue("unMute while not initialized");
        if (released)
            return returnIssue("unMute while released");
        return this.nativeWrapper.setMutePeer(peerId, false);
    }

    /**
     * Retrieves user's microphone mute status
     *
     * @return True if muted, false if unmuted. Returns false if engin has been released
     */
    public boolean isMuted() {
        if (!isInitialized())
            return returnIssue("isMuted while not initialized");
        if (released)
            return returnIssue("isMuted while released");
        return this.nativeWrapper.isMuted();
    }

    /**
     * Retrieves the mute status of a peer
     *
     * @return True if muted, false if unmuted. Returns false if engine has been released
     */
    public boolean isMuted(String peerId) {
        if (!isInitialized())
            return returnIssue("isMuted while not initialized");
        if (released)
            return returnIssue("isMuted while released");
        return this.nativeWrapper.isPeerMuted(peerId);
    }

    /**
     * Mutes or unmutes the output audio
     *
     * @return boolean true if engine is not released
     */
    public boolean muteOutput(boolean isMuted) {
        if (!isInitialized())
            return returnIssue("muteOutput while not initialized");
        if (released)
            return returnIssue("muteOutput while released");

        // The cached flag is updated before the native call and kept even if the native call
        // returns false.
        isOutputMuted = isMuted;
        return nativeWrapper.setMuteOutput(isMuted);
    }

    /**
     * Retrieves output audio mute status
     *
     * @return boolean true if output audio is muted, otherwise unmuted
     */
    public boolean isOutputMuted() {
        if (!isInitialized())
            return returnIssue("isOutputMuted while not initialized");
        if (released)
            return returnIssue("isOutputMuted while released");

        // This is the cached flag, not a native query. It starts false, so it only reflects calls
        // made through muteOutput.
        return isOutputMuted;
    }

    /**
     * Switches the microphone capture between unprocessed and standard (high noise reduction) mode
     *
     * @param isTransparent true to capture unprocessed audio
     * @throws MediaEngineException An exception is raised if MediaEngine is not initialized or already released
     * @deprecated use {@link com.calvofen.android.media.MediaEngine.NativeAudioCapture} instead
     */
    @Deprecated
    public void setTransparentMode(boolean isTransparent) throws MediaEngineException {
        if (!isInitialized())
            throw new MediaEngineException("MediaEngine is not initialized");
        if (released)
            throw new MediaEngineException("MediaEngine is released");

        // Transparent maps to unprocessed capture; otherwise standard capture with HIGH noise
        // reduction is used.
        AudioCaptureMode mode = isTransparent ? AudioCaptureMode.unprocessed() : AudioCaptureMode.standard(StandardNoiseReduction.HIGH);

        this.audioCapture.set(mode);
    }

    /**
     * Indicates if microphone is in transparent mode or not
     *
     * @return boolean true if it is in transparent mode, false if not
     * @deprecated use {@link com.calvofen.android.media.MediaEngine.NativeAudioCapture} instead
     */
    @Deprecated
    public boolean isTransparentMode() {
        if (!isInitialized())
            return returnIssue("isTransparentMode while not initialized");
        if (released)
            return returnIssue("isTransparentMode while released");

        // Any failure reading the mode is reported as not transparent.
        try {
            AudioCaptureMode mode = audioCapture.get();
            return Mode.UNPROCESSED.equals(mode.mode);
        }catch (Exception e){
            return false;
        }


    }

    /**
     * Enables or disables DNR
     *
     * @param enabled true to enable DNR
     * @throws MediaEngineException If the engine is not yet initialized or if it has been released
     */
    public void setDNRMode(boolean enabled) throws MediaEngineException {
        if (!isInitialized())
            throw new MediaEngineException("MediaEngine is not initialized");
        if (released)
            throw new MediaEngineException("MediaEngine is released");
        // The native call comes first. If it throws, the cached flag keeps its old value.
        this.nativeWrapper.setDNRMode(enabled);
        isDNREnabled = enabled;
    }

    /**
     * Indicates if DNR is enabled.
     *
     * @return boolean true if DNR is enabled, false otherwise
     */
    public boolean isDNREnabled() {
        if (!isInitialized())
            return returnIssue("startAudio while not initialized");
        if (released)
            return returnIssue("startVideo while released");

        // This is the cached flag. It starts true and only changes through setDNRMode; use
        // isDNRRunning for the native status.
        return isDNREnabled;
    }

    /**
     * Indicates if DNR is running
     *
     * @return boolean true if DNR is successfully running
     * @throws MediaEngineException If the engine is not yet initialized or if it has been released
     */
    public boolean isDNRRunning() throws MediaEngineException {
        if (!isInitialized())
            throw new MediaEngineException("MediaEngine is not initialized");
        if (released)
            throw new MediaEngineException("MediaEngine is released");
        return this.nativeWrapper.getDNRStatus();
    }

    /**
     * Sets the comfort noise level
     *
     * @param level the comfort noise level to apply
     * @throws MediaEngineException If the engine is not yet initialized or if it has been released
     */
    public void setComfortNoiseLevel(ComfortNoiseLevel level) throws MediaEngineException {
        if (!isInitialized())
            throw new MediaEngineException("MediaEngine is not initialized");
        if (released)
            throw new MediaEngineException("MediaEngine is released");
        nativeWrapper.setComfortNoiseLevel(level);
    }

    /**
     * Retrieves comfort noise level
     *
     * @return ComfortNoiseLevel
     * @throws MediaEngineException If the engine is not yet initialized or if it has been released
     */
    public ComfortNoiseLevel getComfortNoiseLevel() throws MediaEngineException {
        if (!isInitialized())
            throw new MediaEngineException("MediaEngine is not initialized");
        if (released)
            throw new MediaEngineException("MediaEngine is released");
        return nativeWrapper.getComfortNoiseLevel();
    }

    /**
     * Fills the given map with the talking level of each peer
     *
     * @return A promise that resolves to true once the map has been filled
     */
    public Promise<Boolean> fetchTalkingLevels(ConcurrentHashMap<String, Float> result) {
        return mQueue.enqueue((Solver<Boolean> solver) ->
        {
            // The checks run inside the queue, and the native fetch runs on the environment
            // looper. The map is filled in place before the promise resolves.
            if (!isInitialized()) {
                solver.reject(new IllegalStateException("fetchTalkingLevels :: MediaEngine not initialized"));
                return;
            }

            if (released) {
                returnIssue("fetchTalkingLevels");
                solver.reject(new IllegalStateException("fetchTalkingLevels :: MediaEngine already released"));
                return ;
            }
            environment.postOnEnvironmentLooper(() -> {
                nativeWrapper.fetchTalkingLevels(result);
                solver.resolve(true);
            });
        });
    }

    /**
     * Returns audio level currently audible to the user
     *
     * @return A promise that resolves to the current audio level (NaN if the engine is released)
     */
    public Promise<Double> fetchTalkingLevel() {
        return mQueue.enqueue((Solver<Double> solver) ->
        {
            if (!isInitialized()) {
                solver.reject(new IllegalStateException("fetchTalkingLevel :: MediaEngine not initialized"));
                return;
            }

            // When released, this resolves NaN instead of rejecting, unlike fetchTalkingLevels.
            if (released) {
                returnIssue("fetchTalkingLevel");
                solver.resolve(Double.NaN);
                return ;
            }
            environment.postOnEnvironmentLooper(() -> {
                solver.resolve(nativeWrapper.fetchTalkingLevel());
            });
        });
    }


    /**
     * Retrieves local WebRTC statistics
     *
     * @param peerId Peer identifier for which to retrieve local stats
     * @return MediaStats
     */
    public MediaStats getMediaStats(String peerId) {
        // Returns null rather than throwing when the engine is not initialized or is released; the
        // three methods below follow the same rule.
        if (!isInitialized() || released)
            return null;
        return this.nativeWrapper.getMediaStats(peerId);
    }

    public MediaStats getTelemetryMetrics(String peerId) {
        if (!isInitialized() || released)
            return null;
        return this.nativeWrapper.getTelemetryMetrics(peerId);
    }

    public DvcStats getDvcTelemetryMetrics() {
        if (!isInitialized() || released)
            return null;
        return this.nativeWrapper.getDvcTelemetryMetrics();
    }

    public HashMap<DvcAlarm, DvcSeverity> getAlarmsStatus() {
        if (!isInitialized() || released)
            return null;
        return this.nativeWrapper.getAlarmsStatus();
    }

    /**
     * Sets up a peer connection or closes one
     *
     * @param peerId Identifier of the peer to be added/removed
     * @param state  Lifecycle event
     * @throws MediaEngineException If the engine has not been initialized or has been stopped
     */
    public void managePeerConnection(String peerId, PeerConnectionState state) throws MediaEngineException {
        if (!isInitialized())
            throw new MediaEngineException("The MediaEngine is not initialized");
        if (released)
            throw new MediaEngineException("The MediaEngine has already been released");
        // Locale.ROOT keeps the lower-casing independent of the device locale, for example CLOSE
        // becomes "close" even under a Turkish locale.
        this.nativeWrapper.managePeerConnection(peerId, state.name().toLowerCase(Locale.ROOT));
        // Closing resets the master-stream flag so the next peer connection can report its master
        // stream again.
        if (PeerConnectionState.CLOSE.equals(state)) {
            master_stream_added = false;
        }
    }

    /**
     * Indicates if user is capturing audio
     *
     * @return Returns true if user is capturing audio
     */
    protected boolean hasAudio() {
        if (!isInitialized())
            return returnIssue("hasAudio while not initialized");
        if (released)
            return returnIssue("hasAudio while released");
        return this.nativeWrapper.hasAudio();
    }

    /**
     * Locks master stream to be dispatched once
     *
     * @return Returns true if master stream was added for the first time
     */
    protected boolean checkMasterStream() {
        if (!isInitialized())
            return returnIssue("checkMasterStream while not initialized");
        if (released)
            return returnIssue("checkMasterStream while released");
        // This reports true only the first time the native side confirms the master stream. Later
        // calls return false until a CLOSE in managePeerConnection resets the flag.
        if (master_stream_added)
            return false;
        if (this.nativeWrapper.checkMasterStream())
            master_stream_added = true;
        return master_stream_added;
    }

    /**
     * Creates an SDP answer
     *
     * @param peerId Identifier of the peer connection for which to create the answer
     * @throws MediaEngineException If the method is called when the engine is stopped or not initialized
     */
    public void createAnswer(String peerId) throws MediaEngineException {
        if (!isInitialized())
            throw new MediaEngineException("The MediaEngine is not initialized");
        if (released)
            throw new MediaEngineException("The MediaEngine has already been released");
        this.nativeWrapper.createAnswer(peerId);
    }

    /**
     * Each time an incoming sdp message is received by the conference manager this method is called to "interpret" and set the remote descriptor.
     *
     * @param peerId Identifier of the peer connection for which to set the description
     * @return the native result, or an error message if the engine is not initialized or released
     */
    public String setPeerDescription(String peerId, long ttl, String type, String sdp) {
        if (!isInitialized())
            return returnIssueString("setPeerDescription while not initialized");
        if (released)
            return returnIssueString("setPeerDescription while released");
        return this.nativeWrapper.setPeerDescription(peerId, ttl, type, sdp);
    }

    /**
     * Each time an incoming ice message is received by the conference manager this method is called to set the remote ice candidate.
     *
     * @param peerId    Identifier of the peer connection for which to set the candidate
     * @param candidate the remote ice candidate
     * @return false if the engine is stopped or not initialized
     */
    public boolean setPeerCandidate(String peerId, String sdpMid, int sdpMLineIndex, String candidate) {
        if (!isInitialized())
            return returnIssue("setPeerCandidate while not initialized");
        if (released)
            return returnIssue("setPeerCandidate while released");
        return this.nativeWrapper.setPeerCandidate(peerId, sdpMid, sdpMLineIndex, candidate);
    }

    /*******************
     * CALLBACKS *
     *******************/

    /**
     * Called when ICE candidate is discovered
     *
     * @param peerId     Identifier of the peer for which an ICE candidate was discovered
     * @param candidates List of ICE candidates discovered
     */
    public abstract void onIceCandidateDiscovered(String peerId, SdpCandidate[] candidates);

    /**
     * Called when ICE gathering is completed
     *
     * @param peerId     Identifier of the peer for which ICE gathering is completed
     */
    public abstract void onIceGatheringComplete(String peerId);

    /**
     * Called when SDP session is created
     *
     * @param peerId     Identifier of the peer for which SDP session was created
     * @param type       Type of the SDP session description, offer or answer
     */
    public abstract void onSessionCreated(String peerId, String type, String sdp);

    /**
     * Retrieves the video sink renderer associated to the given VideoSink, creating it if needed.
     *
     * @return the associated video sink renderer or 0 if not available
     */
    private long getOrCreateVideoSinkRenderer(VideoSink videoSink) {
        if (!isInitialized())
            return returnIssueLong("getOrCreateVideoSinkRenderer while not initialized");
        if (released)
            return returnIssueLong("getOrCreateVideoSinkRenderer while released");

        //get the videoSink instance into hash map
        if (videoSinks.containsKey(videoSink)) {
            Long renderer = videoSinks.get(videoSink);
            return (null == renderer) ? 0 : renderer;
        }

        //create render and add it into the hashmap to avoid creating the same renderer several time
        long renderer = nativeWrapper.createVideoSinkRenderer(videoSink);
        // A 0 result is cached as well, so later calls for the same sink return 0 from the map
        // without asking the native side again.
        videoSinks.put(videoSink, renderer);

        return renderer;
    }

    private long getVideoSinkRenderer(VideoSink videoSink) {
        if (!isInitialized())
            return returnIssueLong("getVideoSinkRenderer while not initialized");
        if (released)
            return returnIssueLong("getVideoSinkRenderer while released");

        //get the videoSink instance into hash map
        if (videoSinks.containsKey(videoSink)) {
            Long renderer = videoSinks.get(videoSink);
            return (null == renderer) ? 0 : renderer;
        }
        return 0;
    }

    /**
     * Called when a peer connection error occurs
     *
     * @param peerId   Identifier of the peer concerned by the error
     * @param errorMsg Error message
     */
    public void onPeerConnectionError(String peerId, String errorMsg) {
        String message = errorMsg + " for peer " + peerId;
        Exception error;
        // The error type is chosen by exact string match. Only "PeerConnectionDisconnectedError"
        // maps to the disconnected error; any other text, including null, maps to the failed
        // error. Both are built through throw/catch, so error is always assigned.
        try {
            if ("PeerConnectionDisconnectedError".equals(errorMsg))
                throw new PeerConnectionDisconnectedError(message);
            else
                throw new PeerConnectionFailedError(message);
        } catch (Exception e) {
            error = e;
        }

        streamListener.onPeerConnectionError(peerId, error);
    }

    /**
     * Called when native engine adds a stream
     *
     * @param id        Identifier of the peer who added the stream
     * @param streamRef Stream reference, pointer to native stream object
     */
    public void onStreamAdded(String id, long streamRef) {
        Log.d(TAG, "Java stream added");
        MediaStream mediaStream = new MediaStream(id, streamRef);
        streamListener.onStreamAdded(id, mediaStream);
    }

    public void onStreamUpdated(String id, long streamRef) {
        Log.d(TAG, "Java stream updated");
        MediaStream mediaStream = new MediaStream(id, streamRef);
        streamListener.onStreamUpdated(id, mediaStream);
    }

    /**
     * Called when native engine removes a stream
     *
     * @param id        Identifier of the peer who added the stream
     * @param streamRef Stream reference, pointer to native stream object
     */
    public void onStreamRemoved(String id, long streamRef) {
        Log.d(TAG, "Java stream removed");
        // Only the peer id reaches the listener on removal.
        streamListener.onStreamRemoved(id);
    }

    /**
     * Called when a remote (or local) screen stream is added
     *
     * @param id        Identifier of the peer who added the stream
     * @param streamRef Stream reference, pointer to native stream object
     */
    public void onScreenStreamAdded(String id, long streamRef) {
        Log.d(TAG, "Java stream added corresponding to screen");
        MediaStream mediaStream = new MediaStream(id, streamRef, MediaStreamType.ScreenShare);
        streamListener.onScreenStreamAdded(id, mediaStream);
    }

    /**
     * Called when a remote (or local) screen stream is removed
     *
     * @param id        Identifier of the peer who added the stream
     * @param streamRef Stream reference, pointer to native stream object
     */
    public void onScreenStreamRemoved(String id, long streamRef) {
        Log.d(TAG, "Java stream removed corresponding to screen");
        streamListener.onScreenStreamRemoved(id);
    }

    /**
     * Called when there is a DVC error
     *
     * @param dvcClientId Identifier of the DVC client
     * @param dvcError    DVC error
     */
    public void onDvcError(String dvcClientId, String dvcError) {
        Log.d(TAG, "DVC error");
        streamListener.onDvcError(dvcClientId, dvcError);
    }

    /**
     * Called when peer connection status changes
     *
     * @param peerId     Identifier of the peer which status has changed
     * @param connection the new peer connection state
     */
    public void onPeerConnectionStatusChanged(String peerId, PeerConnection.PeerConnectionState connection) {
        Log.d(TAG, "PeerConnectionStatusChanged changed := " + connection);

        streamListener.onPeerConnectionStatusChanged(peerId, connection);
    }

    /******************
     * UTILS *
     ******************/

    /**
     * Method to create a DVC Client dump. It is useful to diagnose potential DVC client issues.
     *
     * @return The dvc client dump
     */
    public Promise<DvcClientDump> createDvcClientDump() {
        return mQueue.enqueue((Solver<DvcClientDump> solver) -> {
            if (!isInitialized()) {
                solver.reject(new IllegalStateException("The MediaEngine is not initialized"));
                return;
            }

            if (released) {
                solver.reject(new IllegalStateException("The MediaEngine has been released"));
                return;
            }

            // The branch below is only reached with released false, because of the check above.
            if (!released) {
                environment.postOnEnvironmentLooper(() -> {
                    try {
                        resolveResult(solver);
                    } catch (MediaEngineException e) {
                        // A native dump failure rejects the promise rather than propagating on the
                        // looper.
                        Promise.reject(solver, e);
                    }
                });
            } else {
                Promise.reject(solver, new IllegalStateException("MediaEngine released"));
            }
        });
    }

    private void resolveResult(Solver<DvcClientDump> promiseAction) throws MediaEngineException {
        // The native handle is wrapped as returned, without a zero check.
        long result = nativeWrapper.createClientDump();
        promiseAction.resolve(new DvcClientDump(result));
    }

    public EglBase getEglBase() {
        return environment.getEglBase();
    }


    /**
     * This is an inner class, bound to its engine, with the same initialized and released guards
     * as the engine methods. The protected constructor keeps creation to this package and
     * subclasses.
     */
    public class NativeAudioCapture {

        protected NativeAudioCapture() {

        }

        public void set(AudioCaptureMode mode) throws MediaEngineException {
            if (!isInitialized())
                throw new MediaEngineException("AudioCaptureMode#set while not initialized");
            if (released)
                throw new MediaEngineException("AudioCaptureMode#set while released");
            MediaEngine.this.nativeWrapper.setAudioCaptureMode(mode);
        }

        public AudioCaptureMode get() throws MediaEngineException {
            if (!isInitialized())
                throw new MediaEngineException("AudioCaptureMode#get while not initialized");
            if (released)
                throw new MediaEngineException("AudioCaptureMode#get while released");
            return MediaEngine.this.nativeWrapper.getAudioCaptureMode();
        }
    }


    /**
     * The false result is the same as a genuine false, for example from isMuted, so callers cannot
     * tell the two apart by the value.
     */
    private boolean returnIssue(String message) {
        printException(message);
        return false;
    }

    private int returnIssueInteger(String message) {
        printException(message);
        return 0;
    }

    /**
     * Callers treat 0 as "no renderer", the same value the native side may return.
     */
    private long returnIssueLong(String message) {
        printException(message);
        return 0L;
    }

    private double returnIssueDouble(String message) {
        printException(message);
        return 0.0;
    }

    private String returnIssueString(String message) {
        return printException(message);
    }

    /**
     * The exception is thrown and caught only so the log carries a stack trace pointing at the
     * caller. The returned text is the message plus a fixed suffix. For example,
     * "setPeerDescription while released" becomes "setPeerDescription while released could not go
     * through, the object is released".
     */
    private String printException(String message) {
        try {
            throw new IllegalStateException(message + " could not go through, the object is released");
        } catch (Exception e) {
            Log.e(TAG, "printException ", e);
            return e.getMessage();
        }
    }
}
