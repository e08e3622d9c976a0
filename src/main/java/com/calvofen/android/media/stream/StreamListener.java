/*
 * Receives stream events for each remote user by user id: camera and screen streams being added,
 * updated or removed, newly discovered ICE candidates, peer connection state changes and errors.
 * It also gets DVC errors and a shutdown notice.
 */
package com.calvofen.android.media.stream;

import com.calvofen.android.media.MediaStream;
import com.calvofen.android.media.SdpCandidate;

import org.webrtc.PeerConnection;

public interface StreamListener {

    void onStreamAdded(String userId, MediaStream stream);

    void onScreenStreamAdded(String userId, MediaStream stream);

    void onShutdown();

    void onStreamUpdated(String userId, MediaStream stream);

    void onStreamRemoved(String userId);

    void onScreenStreamRemoved(String userId);

    /**
     * Candidates arrive as an array for one user, not one at a time.
     */
    void onIceCandidateDiscovered(String userId, SdpCandidate[] candidates);

    void onPeerConnectionStatusChanged(String userId, PeerConnection.PeerConnectionState status);

    void onDvcError(String errorMsg, String errorStr);

    void onPeerConnectionError(String userId, Throwable error);
}
