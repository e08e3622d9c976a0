/*
 * Java face of the native media engine: nearly every method is a native call, grouped into version
 * info, lifecycle, peer connections, audio, noise handling and statistics. Construction runs
 * library setup and then probes one native call, so a constructed instance has its native library
 * linked. Video sources and sink renderers are referred to by long handles returned from the
 * create calls and passed back to the start and free calls.
 */
package com.calvofen.android.media;

import android.content.Context;

import com.calvofen.android.media.capture.audio.AudioCaptureMode;
import com.calvofen.android.media.errors.CreatePeerConnectionError;
import com.calvofen.android.media.errors.DvcError;
import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.android.media.utils.ComfortNoiseLevel;
import com.calvofen.android.media.utils.DvcAlarm;
import com.calvofen.android.media.utils.DvcSeverity;
import com.calvofen.android.media.utils.DvcStats;
import com.calvofen.android.media.utils.MediaEngineEnvironmentHelper;
import com.calvofen.android.media.utils.MediaStats;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.VideoSink;

public class MediaEngineNativeWrapper {

    /*= = = = = = = = = = = = = = = = = = = = DEBUG = = = = = = = = = = = = = = = = = = = */
    public native String getCacVersion();
    public native String getSDPVersion();
    public native String getCacDatabaseVersion();

    /*= = = = = = = = = = = = = = = = = = = = INIT = = = = = = = = = = = = = = = = = = = */
    native boolean init(MediaEngine mediaEngine, String conferenceId, boolean isMaster, boolean isRetro);
    native boolean release();

    native boolean isInitialized();

    /**
     * Order matters: the helper runs with the context before the probe checks that a native call
     * resolves.
     */
    private void initializeNativeLibraries(Context context) throws MediaEngineException {
        MediaEngineEnvironmentHelper.init(context);
        checkLoadedNativeLibraries();
    }

    public MediaEngineNativeWrapper(Context context) throws MediaEngineException
    {
        initializeNativeLibraries(context);
    }

    /**
     * Calls getSDPVersion only for its side effect: an unbound native method throws
     * UnsatisfiedLinkError, turned here into MediaEngineException, and an AssertionError raised
     * during the call gets its own message. Otherwise it returns true; it never returns false.
     */
    public boolean checkLoadedNativeLibraries() throws MediaEngineException
    {
        try
        {
            // at least the SDP library is supposedly always be there at that stage.
            // calling it is the simplest way to detect an UnsatisfiedLinkError.
            getSDPVersion();
            return true;
        }
        catch (java.lang.UnsatisfiedLinkError e)
        {
            throw new MediaEngineException( "MediaEngine could not start as expected, the native libraries haven't been loaded. Please check your app's log" );
        }
        catch (java.lang.AssertionError e)
        {
            throw new MediaEngineException( "MediaEngine could not start as expected, the native library returned invalid values. Please check your app's log" );
        }
    }

    /*= = = = = = = = = = = = = = = = = = = = PEER CONNECTION MANAGE = = = = = = = = = = = = = = = = = = = */
    native void managePeerConnection(String userId, String condition) throws DvcError, CreatePeerConnectionError;
    native void createAnswer(String remoteSdp) throws MediaEngineException;
    /**
     * Attach and unattach both take the peer and media ids together with the peer-connection
     * handle, so a detach must pass the same three values used to attach.
     */
    native void attachMediaStream(String peerId, String mediaId, long peerConnectionHandle);
    native void unAttachMediaStream(String peerId, String mediaId, long peerConnectionHandle);
    /**
     * The returned long is the handle that startVideo and startScreenShare take as their source.
     */
    native long createVideoSource(boolean isScreenCast);
    /**
     * The renderer handle returned here is the value freeVideoSinkRenderer expects later.
     */
    native long createVideoSinkRenderer(VideoSink sink);
    native void freeVideoSinkRenderer(long videoSinkRenderHandle);
    native void startVideo(long videoSourceHandle);
    native void stopVideo();
    native void startScreenShare(long videoSourceHandle);
    native void stopScreenShare();
    native boolean setPeerCandidate(String peerId, String sdpMid, int sdpMLineIndex, String sdp);
    native String setPeerDescription(String peerId, long ttl, String type, String sdp);
    native boolean setMutePeer(String peerId, boolean muted);
    native boolean isPeerMuted(String peerId);

    /*= = = = = = = = = = = = = = = = = = = = AUDIO = = = = = = = = = = = = = = = = = = = */
    native void startAudio() throws MediaEngineException;
    native void stopAudio() throws MediaEngineException;
    native boolean hasAudio();
    native void setMute(boolean mute) throws DvcError;
    native boolean isMuted();
    native boolean setMuteOutput(boolean mute);

    native void createAndAddVideoTrack();
    /**
     * Fills the caller's String-to-Float map in place instead of returning a new one; the
     * concurrent map lets other threads read it while it is being filled.
     */
    native void fetchTalkingLevels(ConcurrentHashMap<String, Float> talkingStreams);
    native double fetchTalkingLevel();

    /*= = = = = = = = = = = = = = = = = = = = Noise = = = = = = = = = = = = = = = = = = = */
    native void setDNRMode(boolean dnr) throws MediaEngineException;
    native ComfortNoiseLevel getComfortNoiseLevel() throws MediaEngineException;
    native void setComfortNoiseLevel(ComfortNoiseLevel level) throws MediaEngineException;
    native boolean getDNRStatus() throws MediaEngineException;

    /*= = = = = = = = = = = = = = = = = = = = DEBUG - STATS = = = = = = = = = = = = = = = = = = = */
    native long createClientDump() throws MediaEngineException;
    /**
     * This method returns the current metrics.
     * @return {@link MediaStats} instance for current stats
     */
    native MediaStats getTelemetryMetrics(String userId);
    native MediaStats getMediaStats(String userId);
    native boolean checkMasterStream();
    native DvcStats getDvcTelemetryMetrics();

    native void setAudioCaptureMode(AudioCaptureMode audioCaptureMode);
    native AudioCaptureMode getAudioCaptureMode();

    /**
     * Returns a fresh map from each alarm to its current severity.
     */
    native HashMap<DvcAlarm, DvcSeverity> getAlarmsStatus();
}
