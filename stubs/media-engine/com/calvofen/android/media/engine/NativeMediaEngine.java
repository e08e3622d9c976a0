// Stand-in for the closed native media engine (the libraries behind the native methods of
// com.calvofen.android.media and com.zalsalin): plain Java that does toward the Java code what the
// native engine does. Its Robolectric shadows, listed in robolectric.properties, hand it the calls.
package com.calvofen.android.media.engine;

import android.content.Context;
import android.os.SystemClock;

import com.calvofen.android.media.MediaEngine;
import com.calvofen.android.media.SdpCandidate;
import com.calvofen.android.media.client.DvcClientDump;
import com.calvofen.android.media.capture.audio.AudioCaptureMode;
import com.calvofen.android.media.capture.audio.noise.StandardNoiseReduction;
import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.android.media.utils.ComfortNoiseLevel;
import com.calvofen.android.media.utils.DvcAlarm;
import com.calvofen.android.media.utils.DvcSeverity;
import com.calvofen.android.media.utils.DvcStats;
import com.calvofen.android.media.utils.MediaStats;
import com.zalsalin.voice.devicemanagement.DeviceManagerSupport;
import com.zalsalin.voice.devicemanagement.devices.AudioDeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.PeerConnection;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * One engine per native handle. Toward the media engine it keeps the peers of a conference,
 * answers their offers, reports the streams the offers carry, and keeps audio, video and stats
 * state; toward the device manager it keeps what it is told (devices, mode, volumes, routes, log).
 * Its log has a line for each call it was given and each line the device manager logged; it goes
 * to the log file it was given too, and a client dump is a zip of it beside that file.
 */
public class NativeMediaEngine {
    public static final String VERSION = "1.0-standin";
    /** Each participant of an offer has a line "a=msid:<participant id> <stream label>". */
    private static final Pattern MSID = Pattern.compile("^a=msid:(\\S+) (\\S+)", Pattern.MULTILINE);

    private static final AtomicLong sNextHandle = new AtomicLong(1);
    private static final Map<Long, NativeMediaEngine> sEngines = new ConcurrentHashMap<>();
    private static final Map<Long, Stream> sStreams = new ConcurrentHashMap<>();

    private final long mHandle = sNextHandle.getAndIncrement();
    private final ExecutorService mThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "MediaEngineJni"));

    // What the device manager told the engine.
    private volatile AudioDeviceInfo[] mAudioDevices = new AudioDeviceInfo[0];
    private volatile int mAudioMode = -1;
    private final Map<Integer, Float> mStreamVolumes = new ConcurrentHashMap<>();
    private final AtomicInteger mRouteChangesStarted = new AtomicInteger();
    private final AtomicInteger mRouteChangesEnded = new AtomicInteger();
    private final List<String> mLog = new CopyOnWriteArrayList<>();
    private File mLogFile;

    // The media engine's state.
    private Context mContext;
    private JavaAudioDeviceModule mAudioDeviceModule;
    private DeviceManagerSupport mDeviceManager;
    private volatile MediaEngine mMediaEngine;
    private final Map<String, Peer> mPeers = new LinkedHashMap<>();
    private boolean mAudioStarted;
    private boolean mMuted;
    private boolean mOutputMuted;
    private final Map<String, Boolean> mPeerMutes = new HashMap<>();
    private boolean mDnr = true;
    private ComfortNoiseLevel mComfortNoiseLevel = ComfortNoiseLevel.DEFAULT;
    private AudioCaptureMode mCaptureMode = AudioCaptureMode.standard(StandardNoiseReduction.HIGH);
    private final Map<String, Float> mTalkingLevels = new ConcurrentHashMap<>();
    private final Map<DvcAlarm, DvcSeverity> mAlarms = new ConcurrentHashMap<>();
    private long mCamera;
    private long mScreen;
    private final Map<Long, VideoSink> mRenderers = new ConcurrentHashMap<>();
    private final Map<Long, String> mAttached = new ConcurrentHashMap<>();
    private final long mStartedAt = SystemClock.elapsedRealtime();

    private static class Peer {
        String offer;
        PeerConnection.PeerConnectionState state = PeerConnection.PeerConnectionState.NEW;
        final Map<String, Long> streams = new LinkedHashMap<>();
    }

    private static class Stream {
        final String label;
        final long audioTrack;
        final long videoTrack;

        Stream(String label, long audioTrack, long videoTrack) {
            this.label = label;
            this.audioTrack = audioTrack;
            this.videoTrack = videoTrack;
        }
    }

    public NativeMediaEngine() {
        sEngines.put(mHandle, this);
    }

    static NativeMediaEngine forHandle(long handle) {
        return sEngines.get(handle);
    }

    public long getHandle() {
        return mHandle;
    }

    // MediaEngineEnvironment and the media engine's lifecycle.

    synchronized void initializeSharedResources(Context context, AudioDeviceModule audioDeviceModule, String logFilepath) {
        mContext = context;
        mAudioDeviceModule = (JavaAudioDeviceModule) audioDeviceModule;
        mLogFile = logFilepath.isEmpty() ? null : new File(logFilepath);
    }

    /** As the native engine does, it starts the device manager for the conference. */
    synchronized boolean init(MediaEngine mediaEngine) {
        mMediaEngine = mediaEngine;
        try {
            mDeviceManager = new DeviceManagerSupport(mContext, mHandle, false, 0);
            mDeviceManager.start();
        } catch (Exception e) {
            mMediaEngine = null;
            return false;
        }
        return true;
    }

    synchronized boolean release() {
        if (null == mMediaEngine) {
            return false;
        }
        stopAudio();
        mDeviceManager.stop();
        mDeviceManager.destroy();
        mDeviceManager = null;
        mPeers.clear();
        mMediaEngine = null;
        return true;
    }

    synchronized boolean isInitialized() {
        return null != mMediaEngine;
    }

    // Peers: offers are answered on the engine's own thread, as the native side does.

    synchronized void managePeerConnection(String peerId, String condition) {
        if ("close".equals(condition)) {
            Peer peer = mPeers.remove(peerId);
            if (null != peer) {
                MediaEngine engine = mMediaEngine;
                post(() -> {
                    for (Map.Entry<String, Long> stream : peer.streams.entrySet()) {
                        engine.onStreamRemoved(stream.getKey(), stream.getValue());
                    }
                    engine.onPeerConnectionStatusChanged(peerId, PeerConnection.PeerConnectionState.CLOSED);
                });
            }
        } else {
            mPeers.computeIfAbsent(peerId, key -> new Peer());
        }
    }

    /** Null when the offer is kept, else why not. */
    synchronized String setPeerDescription(String peerId, String type, String sdp) {
        Peer peer = mPeers.get(peerId);
        if (null == peer) {
            return "No peer connection for " + peerId;
        }
        if (null == sdp || !sdp.startsWith("v=0")) {
            return "Invalid " + type;
        }
        peer.offer = sdp;
        return null;
    }

    synchronized boolean setPeerCandidate(String peerId) {
        return mPeers.containsKey(peerId);
    }

    synchronized boolean checkMasterStream() {
        for (Peer peer : mPeers.values()) {
            if (null != peer.offer) {
                return true;
            }
        }
        return false;
    }

    synchronized void createAnswer(String peerId) throws MediaEngineException {
        Peer peer = mPeers.get(peerId);
        if (null == peer || null == peer.offer) {
            throw new MediaEngineException("No offer to answer for " + peerId);
        }
        MediaEngine engine = mMediaEngine;
        String answer = peer.offer.replace("a=setup:actpass", "a=setup:active");
        post(() -> {
            engine.onSessionCreated(peerId, "answer", answer);
            engine.onIceCandidateDiscovered(peerId, new SdpCandidate[]{
                    new SdpCandidate("0", 0, "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host")});
            engine.onIceGatheringComplete(peerId);
            setState(peerId, peer, PeerConnection.PeerConnectionState.CONNECTING);
            setState(peerId, peer, PeerConnection.PeerConnectionState.CONNECTED);
            Map<String, Long> streams = new LinkedHashMap<>();
            Matcher msid = MSID.matcher(peer.offer);
            while (msid.find()) {
                String participant = msid.group(1);
                Long ref = peer.streams.get(participant);
                streams.put(participant, null != ref ? ref : newStream(msid.group(2), true));
            }
            for (String gone : new ArrayList<>(peer.streams.keySet())) {
                if (!streams.containsKey(gone)) {
                    engine.onStreamRemoved(gone, peer.streams.remove(gone));
                }
            }
            for (Map.Entry<String, Long> stream : streams.entrySet()) {
                if (peer.streams.containsKey(stream.getKey())) {
                    engine.onStreamUpdated(stream.getKey(), stream.getValue());
                } else {
                    peer.streams.put(stream.getKey(), stream.getValue());
                    engine.onStreamAdded(stream.getKey(), stream.getValue());
                }
            }
        });
    }

    private void setState(String peerId, Peer peer, PeerConnection.PeerConnectionState state) {
        peer.state = state;
        mMediaEngine.onPeerConnectionStatusChanged(peerId, state);
    }

    // Audio.

    synchronized void startAudio() {
        mAudioStarted = true;
        if (null != mAudioDeviceModule) {
            mAudioDeviceModule.startRecording();
        }
    }

    synchronized void stopAudio() {
        mAudioStarted = false;
        if (null != mAudioDeviceModule) {
            mAudioDeviceModule.stopRecording();
        }
    }

    synchronized boolean hasAudio() {
        return mAudioStarted;
    }

    synchronized void setMute(boolean mute) {
        mMuted = mute;
    }

    synchronized boolean isMuted() {
        return mMuted;
    }

    synchronized boolean setMutePeer(String peerId, boolean mute) {
        mPeerMutes.put(peerId, mute);
        return true;
    }

    synchronized boolean isPeerMuted(String peerId) {
        return Boolean.TRUE.equals(mPeerMutes.get(peerId));
    }

    synchronized boolean setMuteOutput(boolean mute) {
        mOutputMuted = mute;
        return true;
    }

    public synchronized boolean isOutputMuted() {
        return mOutputMuted;
    }

    /** What a participant's microphone picks up, 0 to 1; "" is the local one. */
    public void setTalkingLevel(String participantId, float level) {
        mTalkingLevels.put(participantId, level);
    }

    /** The levels of the remote participants whose streams are heard. */
    synchronized void fetchTalkingLevels(ConcurrentHashMap<String, Float> levels) {
        for (Peer peer : mPeers.values()) {
            for (String participant : peer.streams.keySet()) {
                if (!Boolean.TRUE.equals(mPeerMutes.get(participant))) {
                    levels.put(participant, mTalkingLevels.getOrDefault(participant, 0f));
                }
            }
        }
    }

    /** The local microphone's level, 0 while it does not send. */
    synchronized double fetchTalkingLevel() {
        return mAudioStarted && !mMuted ? mTalkingLevels.getOrDefault("", 0f) : 0;
    }

    synchronized void setDnrMode(boolean dnr) {
        mDnr = dnr;
    }

    synchronized boolean getDnrStatus() {
        return mDnr && mAudioStarted;
    }

    synchronized ComfortNoiseLevel getComfortNoiseLevel() {
        return mComfortNoiseLevel;
    }

    synchronized void setComfortNoiseLevel(ComfortNoiseLevel level) {
        mComfortNoiseLevel = level;
    }

    synchronized AudioCaptureMode getAudioCaptureMode() {
        return mCaptureMode;
    }

    synchronized void setAudioCaptureMode(AudioCaptureMode mode) {
        mCaptureMode = mode;
    }

    // Video: the local camera and screen are streams of the user's own peer connection.

    long createVideoSource() {
        return sNextHandle.getAndIncrement();
    }

    synchronized void startVideo(long source) {
        mCamera = newStream("camera", false);
        postLocal(mCamera, true, false);
    }

    synchronized void stopVideo() {
        if (0 != mCamera) {
            postLocal(mCamera, false, false);
            mCamera = 0;
        }
    }

    synchronized void startScreenShare(long source) {
        mScreen = newStream("screen", false);
        postLocal(mScreen, true, true);
    }

    synchronized void stopScreenShare() {
        if (0 != mScreen) {
            postLocal(mScreen, false, true);
            mScreen = 0;
        }
    }

    private void postLocal(long ref, boolean added, boolean screen) {
        MediaEngine engine = mMediaEngine;
        String local = mPeers.isEmpty() ? "" : mPeers.keySet().iterator().next();
        if (null == engine) {
            return;
        }
        post(() -> {
            if (screen) {
                if (added) engine.onScreenStreamAdded(local, ref); else engine.onScreenStreamRemoved(local, ref);
            } else {
                engine.onStreamUpdated(local, ref);
            }
        });
    }

    long createVideoSinkRenderer(VideoSink sink) {
        long renderer = sNextHandle.getAndIncrement();
        mRenderers.put(renderer, sink);
        return renderer;
    }

    void freeVideoSinkRenderer(long renderer) {
        mRenderers.remove(renderer);
        mAttached.remove(renderer);
    }

    /** The sink gets the stream's frames from now on; here, one frame. */
    void attachMediaStream(String peerId, String label, long renderer) {
        VideoSink sink = mRenderers.get(renderer);
        if (null != sink) {
            mAttached.put(renderer, peerId + "/" + label);
            post(() -> sink.onFrame(new VideoFrame()));
        }
    }

    void unAttachMediaStream(long renderer) {
        mAttached.remove(renderer);
    }

    /** The stream (participant/label) a renderer shows, or null. */
    public String attachedTo(VideoSink sink) {
        for (Map.Entry<Long, VideoSink> renderer : mRenderers.entrySet()) {
            if (renderer.getValue() == sink) {
                return mAttached.get(renderer.getKey());
            }
        }
        return null;
    }

    // Stats, in the key names of the WebRTC stats that com.calvofen.stats reads.

    synchronized MediaStats getMediaStats(String userId) {
        double seconds = (SystemClock.elapsedRealtime() - mStartedAt) / 1000.0;
        JSONArray stats = new JSONArray();
        try {
            for (Peer peer : mPeers.values()) {
                if (peer.streams.containsKey(userId)) {
                    stats.put(new JSONObject().put("type", "inbound-rtp").put("id", "in-" + userId)
                            .put("kind", "audio").put("mediaType", "audio").put("ssrc", userId.hashCode())
                            .put("packetsReceived", (long) (50 * seconds)).put("bytesReceived", (long) (4000 * seconds))
                            .put("packetsLost", 0).put("jitter", 0.002));
                }
            }
            if (mAudioStarted) {
                stats.put(new JSONObject().put("type", "outbound-rtp").put("id", "out-audio").put("kind", "audio")
                        .put("mediaType", "audio").put("packetsSent", (long) (50 * seconds)).put("bytesSent", (long) (4000 * seconds)));
            }
            stats.put(new JSONObject().put("type", "candidate-pair").put("id", "pair").put("nominated", true)
                    .put("currentRoundTripTime", 0.02).put("availableOutgoingBitrate", 1_000_000));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new MediaStats(userId, stats.toString());
    }

    synchronized DvcStats getDvcTelemetryMetrics() {
        DvcStats stats = ReflectionHelpers.callConstructor(DvcStats.class);
        stats.setStats("{\"audio\":" + mAudioStarted + ",\"peers\":" + mPeers.size() + "}");
        return stats;
    }

    /** Every alarm is green until set otherwise. */
    synchronized HashMap<DvcAlarm, DvcSeverity> getAlarmsStatus() {
        HashMap<DvcAlarm, DvcSeverity> alarms = new HashMap<>();
        for (DvcAlarm alarm : DvcAlarm.values()) {
            alarms.put(alarm, mAlarms.getOrDefault(alarm, DvcSeverity.GREEN));
        }
        return alarms;
    }

    public void setAlarm(DvcAlarm alarm, DvcSeverity severity) {
        mAlarms.put(alarm, severity);
    }

    synchronized long createClientDump() throws MediaEngineException {
        long handle = sNextHandle.getAndIncrement();
        if (null != mLogFile) {
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new DvcClientDump(handle).getFile(mLogFile.getParentFile())))) {
                zip.putNextEntry(new ZipEntry("log.txt"));
                zip.write(String.join("\n", mLog).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new MediaEngineException(e.getMessage());
            }
        }
        return handle;
    }

    // Streams and tracks, which MediaStream reads by reference.

    private long newStream(String label, boolean withVideo) {
        long ref = sNextHandle.getAndIncrement();
        sStreams.put(ref, new Stream(label, sNextHandle.getAndIncrement(), withVideo ? sNextHandle.getAndIncrement() : 0));
        return ref;
    }

    static String label(long ref) {
        Stream stream = sStreams.get(ref);
        return null == stream ? null : stream.label;
    }

    static long[] audioTracks(long ref) {
        Stream stream = sStreams.get(ref);
        return null == stream ? new long[0] : new long[]{stream.audioTrack};
    }

    static long[] videoTracks(long ref) {
        Stream stream = sStreams.get(ref);
        return null == stream || 0 == stream.videoTrack ? new long[0] : new long[]{stream.videoTrack};
    }

    private void post(Runnable runnable) {
        mThread.execute(runnable);
    }

    // DeviceManagerSupport's calls to the engine.

    void onAudioDeviceListChanged(AudioDeviceInfo[] devices) {
        mAudioDevices = devices;
    }

    void onModeChanged(int mode) {
        mAudioMode = mode;
    }

    void onAudioStreamVolumeChanged(float volume, int streamType) {
        mStreamVolumes.put(streamType, volume);
    }

    void onBeforeAudioRouteChanged() {
        mRouteChangesStarted.incrementAndGet();
    }

    void onAfterAudioRouteChanged() {
        mRouteChangesEnded.incrementAndGet();
    }

    void onLog(int logLevel, String tag, String msg) {
        log(tag + ": " + msg);
    }

    synchronized void log(String line) {
        mLog.add(line);
        if (null != mLogFile) {
            try {
                Files.writeString(mLogFile.toPath(), line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // What the engine was told by the device manager.

    public AudioDeviceInfo[] getAudioDevices() {
        return mAudioDevices;
    }

    /** The last mode reported, -1 before any. */
    public int getAudioMode() {
        return mAudioMode;
    }

    /** The last volume reported for the stream type, null before any. */
    public Float getStreamVolume(int streamType) {
        return mStreamVolumes.get(streamType);
    }

    public int getRouteChangesStarted() {
        return mRouteChangesStarted.get();
    }

    public int getRouteChangesEnded() {
        return mRouteChangesEnded.get();
    }

    public List<String> getLog() {
        return mLog;
    }
}
