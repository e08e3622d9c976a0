// Stand-in for the native side of com.calvofen.android.media.MediaEngineNativeWrapper: a
// Robolectric shadow of its native methods that hands each call to the wrapper's NativeMediaEngine.
package com.calvofen.android.media.engine;

import com.calvofen.android.media.MediaEngine;
import com.calvofen.android.media.MediaEngineNativeWrapper;
import com.calvofen.android.media.capture.audio.AudioCaptureMode;
import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.android.media.utils.ComfortNoiseLevel;
import com.calvofen.android.media.utils.DvcAlarm;
import com.calvofen.android.media.utils.DvcSeverity;
import com.calvofen.android.media.utils.DvcStats;
import com.calvofen.android.media.utils.MediaStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.webrtc.VideoSink;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

@Implements(MediaEngineNativeWrapper.class)
public class ShadowMediaEngineNativeWrapper {
    final NativeMediaEngine engine = new NativeMediaEngine();

    public static NativeMediaEngine engineOf(MediaEngineNativeWrapper wrapper) {
        return ((ShadowMediaEngineNativeWrapper) Shadow.extract(wrapper)).engine;
    }

    @Implementation
    protected String getCacVersion() {
        return NativeMediaEngine.VERSION;
    }

    @Implementation
    protected String getSDPVersion() {
        return NativeMediaEngine.VERSION;
    }

    @Implementation
    protected String getCacDatabaseVersion() {
        return NativeMediaEngine.VERSION;
    }

    @Implementation
    protected boolean init(MediaEngine mediaEngine, String conferenceId, boolean isMaster, boolean isRetro) {
        engine.log("init");
        return engine.init(mediaEngine);
    }

    @Implementation
    protected boolean release() {
        engine.log("release");
        return engine.release();
    }

    @Implementation
    protected boolean isInitialized() {
        return engine.isInitialized();
    }

    @Implementation
    protected void managePeerConnection(String userId, String condition) {
        engine.log("managePeerConnection");
        engine.managePeerConnection(userId, condition);
    }

    @Implementation
    protected void createAnswer(String peerId) throws MediaEngineException {
        engine.log("createAnswer");
        engine.createAnswer(peerId);
    }

    @Implementation
    protected void attachMediaStream(String peerId, String mediaId, long renderer) {
        engine.log("attachMediaStream");
        engine.attachMediaStream(peerId, mediaId, renderer);
    }

    @Implementation
    protected void unAttachMediaStream(String peerId, String mediaId, long renderer) {
        engine.log("unAttachMediaStream");
        engine.unAttachMediaStream(renderer);
    }

    @Implementation
    protected long createVideoSource(boolean isScreenCast) {
        engine.log("createVideoSource");
        return engine.createVideoSource();
    }

    @Implementation
    protected long createVideoSinkRenderer(VideoSink sink) {
        engine.log("createVideoSinkRenderer");
        return engine.createVideoSinkRenderer(sink);
    }

    @Implementation
    protected void freeVideoSinkRenderer(long renderer) {
        engine.log("freeVideoSinkRenderer");
        engine.freeVideoSinkRenderer(renderer);
    }

    @Implementation
    protected void startVideo(long source) {
        engine.log("startVideo");
        engine.startVideo(source);
    }

    @Implementation
    protected void stopVideo() {
        engine.log("stopVideo");
        engine.stopVideo();
    }

    @Implementation
    protected void startScreenShare(long source) {
        engine.log("startScreenShare");
        engine.startScreenShare(source);
    }

    @Implementation
    protected void stopScreenShare() {
        engine.log("stopScreenShare");
        engine.stopScreenShare();
    }

    @Implementation
    protected boolean setPeerCandidate(String peerId, String sdpMid, int sdpMLineIndex, String sdp) {
        engine.log("setPeerCandidate");
        return engine.setPeerCandidate(peerId);
    }

    @Implementation
    protected String setPeerDescription(String peerId, long ttl, String type, String sdp) {
        engine.log("setPeerDescription");
        return engine.setPeerDescription(peerId, type, sdp);
    }

    @Implementation
    protected boolean setMutePeer(String peerId, boolean muted) {
        engine.log("setMutePeer");
        return engine.setMutePeer(peerId, muted);
    }

    @Implementation
    protected boolean isPeerMuted(String peerId) {
        return engine.isPeerMuted(peerId);
    }

    @Implementation
    protected void startAudio() {
        engine.log("startAudio");
        engine.startAudio();
    }

    @Implementation
    protected void stopAudio() {
        engine.log("stopAudio");
        engine.stopAudio();
    }

    @Implementation
    protected boolean hasAudio() {
        return engine.hasAudio();
    }

    @Implementation
    protected void setMute(boolean mute) {
        engine.log("setMute");
        engine.setMute(mute);
    }

    @Implementation
    protected boolean isMuted() {
        return engine.isMuted();
    }

    @Implementation
    protected boolean setMuteOutput(boolean mute) {
        engine.log("setMuteOutput");
        return engine.setMuteOutput(mute);
    }

    @Implementation
    protected void createAndAddVideoTrack() {
        engine.log("createAndAddVideoTrack");
    }

    @Implementation
    protected void fetchTalkingLevels(ConcurrentHashMap<String, Float> levels) {
        engine.fetchTalkingLevels(levels);
    }

    @Implementation
    protected double fetchTalkingLevel() {
        return engine.fetchTalkingLevel();
    }

    @Implementation
    protected void setDNRMode(boolean dnr) {
        engine.log("setDNRMode");
        engine.setDnrMode(dnr);
    }

    @Implementation
    protected ComfortNoiseLevel getComfortNoiseLevel() {
        return engine.getComfortNoiseLevel();
    }

    @Implementation
    protected void setComfortNoiseLevel(ComfortNoiseLevel level) {
        engine.log("setComfortNoiseLevel");
        engine.setComfortNoiseLevel(level);
    }

    @Implementation
    protected boolean getDNRStatus() {
        return engine.getDnrStatus();
    }

    @Implementation
    protected long createClientDump() throws MediaEngineException {
        engine.log("createClientDump");
        return engine.createClientDump();
    }

    @Implementation
    protected MediaStats getTelemetryMetrics(String userId) {
        return engine.getMediaStats(userId);
    }

    @Implementation
    protected MediaStats getMediaStats(String userId) {
        return engine.getMediaStats(userId);
    }

    @Implementation
    protected boolean checkMasterStream() {
        return engine.checkMasterStream();
    }

    @Implementation
    protected DvcStats getDvcTelemetryMetrics() {
        return engine.getDvcTelemetryMetrics();
    }

    @Implementation
    protected void setAudioCaptureMode(AudioCaptureMode mode) {
        engine.log("setAudioCaptureMode");
        engine.setAudioCaptureMode(mode);
    }

    @Implementation
    protected AudioCaptureMode getAudioCaptureMode() {
        return engine.getAudioCaptureMode();
    }

    @Implementation
    protected HashMap<DvcAlarm, DvcSeverity> getAlarmsStatus() {
        return engine.getAlarmsStatus();
    }
}
