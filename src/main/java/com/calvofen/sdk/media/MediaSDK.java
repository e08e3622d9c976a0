/*
 * Extends the media engine with peer negotiation for conferences. createAnswerForPeer applies a
 * remote offer and its candidates, then hands the promise's resolve to a pending ANSWER operation
 * before asking the engine for an answer; onSessionCreated later unlocks that operation with the
 * engine's description. ICE candidates reported by the engine are forwarded to the stream listener
 * and cached per peer, and the end of gathering unlocks any pending CANDIDATES operation. Pending
 * operations live in one list guarded by mOperationLock and candidates in a store guarded by
 * mCandidateLock; both locks, the timeout and the worker pool are static and so shared by every
 * instance.
 */
package com.calvofen.sdk.media;

import android.content.Context;

import com.calvofen.android.media.MediaEngine;
import com.calvofen.android.media.MediaEngineEnvironment;
import com.calvofen.android.media.MediaStream;
import com.calvofen.android.media.SdpCandidate;
import com.calvofen.android.media.errors.CreateAnswerError;
import com.calvofen.android.media.errors.CreatePeerConnectionError;
import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.android.media.errors.RemoteDescriptionError;
import com.calvofen.android.media.stream.StreamListener;
import com.calvofen.android.media.utils.PeerConnectionState;
import com.calvofen.android.media.utils.VideoCapturerProvider;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.logger.CalvofenLogger;
import com.calvofen.sdk.media.peer.PendingPeerCallback;
import com.calvofen.sdk.media.peer.PendingPeerOperation;
import com.calvofen.sdk.media.peer.SdpCandidates;
import com.calvofen.sdk.media.peer.SdpDescription;
import com.calvofen.sdk.media.peer.SdpMessage;
import com.calvofen.sdk.media.peer.Type;
import com.calvofen.sdk.utils.DeprecatedSince;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.webrtc.EglBase;
import org.webrtc.PeerConnection;

public class MediaSDK extends MediaEngine {

    // Limit of time to wait for a description to be notified
    private static long DescriptionTimeout = TimeUnit.SECONDS.toMillis(5);

    /**
     * Shared by all instances; each queued createAnswerForPeer task runs its negotiation on a pool
     * thread.
     */
    private static ExecutorService CACHED_THREAD_POOL = Executors.newCachedThreadPool();

    /**
     * These static locks guard per-instance collections, so all instances serialise on the same
     * monitors.
     */
    private static final Object mOperationLock = new Object();
    private static final Object mCandidateLock = new Object();

    // List of all ICE candidates Discovered when creating P2P based streams
    private SdpCandidates mPeerCandidates = new SdpCandidates();

    /**
     * Operations waiting for a session description or for the end of candidate gathering;
     * createPeerOperation adds them and unlockPeerOperation removes them once matched.
     */
    private List<PendingPeerOperation> mPeerOperations = new ArrayList<>();

    private final CalvofenLogger logger = new CalvofenLogger(getClass().getSimpleName());

    public MediaSDK(MediaEngineEnvironment environment, Context context, VideoCapturerProvider captureVideoProvider, StreamListener streamListener, boolean isWifiDoNotDisturbEnabled) {
        super(environment, context, captureVideoProvider, streamListener, isWifiDoNotDisturbEnabled);
    }

    /**
     * Applies to every instance and to waits registered after the change; the default is 5000 ms.
     */
    static public void setDescriptionTimeout(long timeout) {
        DescriptionTimeout = timeout;
    }

    public static Context context() {
        return MediaEngine.Context;
    }

    @Override
    protected void onEglBaseRecreated(EglBase eglBase) {
        // Posts the new EglBase on the default EventBus so subscribers can switch to it.
        EventBus.getDefault()
                .post(new EglBaseRefreshEvent(eglBase));
    }

    public Promise<SdpMessage> createAnswerForPeer(String peerId, PeerConnectionState state, long ttl, SdpDescription offer, List<SdpCandidate> candidates) {
        // The work is enqueued on mQueue and run on the shared pool; the promise settles only
        // through solver, either by a reject here or by the resolve callback given to the pending
        // ANSWER operation.
        return mQueue.enqueue(solver -> CACHED_THREAD_POOL.submit(() -> {
            try {
                manageConnection(peerId, state);
                String error = setPeerDescription(peerId, ttl, offer.type, offer.sdp);
                if (null != error) {
                    solver.reject(new RemoteDescriptionError(String.format("Unable set remote SDP for Peer: %s :: %s", peerId, error)));
                } else {
                    checkMasterStream();

                    for (SdpCandidate candidate : candidates) {
                        setPeerCandidate(peerId, candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp);
                    }

                    // The ANSWER operation is registered before createAnswer, so a description
                    // delivered to onSessionCreated already finds it; if an equal ANSWER operation
                    // is still pending for the peer, registration throws and the promise is
                    // rejected with CreateAnswerError.
                    WaitForSdpMessage(peerId, Type.ANSWER, solver::resolve);
                    createAnswer(peerId);
                }
            } catch (MediaEngineException e) {
                // Any MediaEngineException caught here is rejected with the peer id and the
                // original message only.
                solver.reject(new CreateAnswerError(String.format("Unable to create answer for Peer: %s %s", peerId, e.getMessage())));
            }
        }));
    }

    @Deprecated
    @DeprecatedSince("3.6")
    public void addPeerFromAnswer(String peerId, long ttl, SdpDescription answer, List<SdpCandidate> candidates) throws MediaEngineException {
        // Same steps as createAnswerForPeer, but for an answer received from the peer; it runs
        // synchronously on the caller's thread and fails by exception instead of through a
        // promise.
        String error = setPeerDescription(peerId, ttl, answer.type, answer.sdp);
        if (null != error) {
            throw new RemoteDescriptionError(String.format("Unable set remote SDP for Peer: %s :: %s", peerId, error));
        }

        checkMasterStream();

        for (SdpCandidate candidate : candidates) {
            setPeerCandidate(peerId, candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp);
        }
    }

    // <editor-fold desc="Stream MediaEngine listener">
    @Override
    public void onSessionCreated(String peerId, String type, String sdp) {
        logger.d(String.format("Session description received for peer: %s with type: %s and SDP: %s", peerId, type, sdp));

        // Unknown type strings give null and are only logged; a known type unlocks the pending
        // operation of that type for the peer.
        Type descriptionType = Type.fromString(type);
        if (null != descriptionType) {
            SdpDescription description = new SdpDescription(type, sdp);
            unlockPeerOperation(descriptionType, peerId, description);
        } else {
            logger.w(String.format("Session description received from an unknown type: %s", type));
        }
    }

    @Override
    public void onIceCandidateDiscovered(String peerId, SdpCandidate[] candidates) {
        logger.d(String.format("ICE candidate discovered for peer: %s with id", peerId));

        // Candidates reach the listener first, then are cached per peer under mCandidateLock for
        // the gathering-complete check.
        streamListener.onIceCandidateDiscovered(peerId, candidates);

        synchronized (mCandidateLock) {
            for (SdpCandidate candidate : candidates) {
                mPeerCandidates.add(peerId, candidate);
            }
        }
    }

    @Override
    public void onIceGatheringComplete(String peerId) {
        logger.d(String.format("ICE candidate gathering complete for peer: %s", peerId));

        List<SdpCandidate> candidates;
        synchronized (mCandidateLock) {
            // The cached list is read under the lock and only used to warn when gathering found
            // nothing.
            candidates = mPeerCandidates.candidates(peerId);
        }

        if (candidates.isEmpty()) {
            logger.w(String.format("No ICE candidate gathered for peer: %s", peerId));
        }

        // The end of gathering carries no description, so a CANDIDATES operation is unlocked with
        // null.
        unlockPeerOperation(Type.CANDIDATES, peerId, null);
    }
    // </editor-fold>

    public void unsetStreamListener() {
        // Swaps in a listener whose callbacks do nothing, so engine events after detaching are
        // dropped instead of reaching the old listener.
        streamListener = new StreamListener() {
            @Override
            public void onDvcError(String peerId, String error) {
            }

            @Override
            public void onIceCandidateDiscovered(String peerId, SdpCandidate[] candidates) {

            }

            @Override
            public void onStreamAdded(String peerId, MediaStream mediaStream) {
            }

            @Override
            public void onStreamUpdated(String peerId, MediaStream mediaStream) {
            }

            @Override
            public void onStreamRemoved(String peerId) {
            }

            @Override
            public void onPeerConnectionError(String peerId, Throwable error) {
            }

            @Override
            public void onPeerConnectionStatusChanged(String peerId, PeerConnection.PeerConnectionState newState) {
            }

            @Override
            public void onScreenStreamAdded(String peerId, MediaStream mediaStream) {

            }

            @Override
            public void onScreenStreamRemoved(String peerId) {

            }

            @Override
            public void onShutdown() {
            }
        };
    }

    private void manageConnection(String peerId, PeerConnectionState state) throws MediaEngineException {
        try {
            // Rewraps engine failures so the message names the peer; the original exception is not
            // attached as the cause.
            managePeerConnection(peerId, state);
        } catch (MediaEngineException e) {
            throw new CreatePeerConnectionError(String.format("Unable to create connection with Peer: %s: %s", peerId, e.getMessage()));
        }
    }

    private PendingPeerOperation createPeerOperation(Type type, String peerId) throws MediaEngineException {
        PendingPeerOperation operation = new PendingPeerOperation(type, peerId);
        synchronized (mOperationLock) {
            // contains uses PendingPeerOperation.equals, so a second waiter equal to a pending one
            // is refused rather than queued.
            if (mPeerOperations.contains(operation)) {
                throw new MediaEngineException(String.format("An operation of type: %s is already pending for peer: %s", type.name(), peerId));
            }
            mPeerOperations.add(operation);
        }

        return operation;
    }

    private void unlockPeerOperation(Type type, String peerId, SdpDescription description) {
        logger.d("unlockPeerOperation: " + type + " " + peerId + " " + description);
        boolean unlocked = false;
        synchronized (mOperationLock) {
            for (PendingPeerOperation operation : mPeerOperations) {
                logger.d("unlockPeerOperation: " + operation + " :: valid value ? " + (description == null));
                // Only the first operation that accepts this type, peer and description is
                // removed; breaking right after remove keeps the for-each iterator from running on
                // the modified list.
                if (operation.tryUnlock(type, peerId, description)) {
                    mPeerOperations.remove(operation);
                    unlocked = true;
                    break;
                }
            }

            if (!unlocked) {
                logger.w(String.format("No pending operation found for peer: %s with type: %s", peerId, type.name()));
            }
        }
    }

    private void WaitForSdpMessage(String peerId, Type type, PendingPeerCallback callback) throws MediaEngineException {
        PendingPeerOperation operation = createPeerOperation(type, peerId);
        operation.setListener(callback);
        operation.waitOperation(DescriptionTimeout);
    }

    public static void setContext(Context c) {
        // Writes the static engine context that every instance shares and that context() reads
        // back.
        MediaEngine.Context = c;
    }
}
