/*
 * Represents one awaited SDP description for a peer, keyed by an operation type and a peer id, and
 * relays its outcome to one listener. The caller sets the listener and calls waitOperation to arm
 * a timeout on the main looper. Whoever receives a description calls tryUnlock, which delivers it
 * only when type and peer match. If the timeout fires while a listener is set and no value is
 * stored, the listener gets null instead. Equality and hashing use only type and peer.
 */
package com.calvofen.sdk.media.peer;

import android.os.Handler;
import android.os.Looper;

import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.sdk.logger.CalvofenLogger;

import java.util.Collections;
import java.util.Objects;

public class PendingPeerOperation implements PendingPeerCallback {
    private final CalvofenLogger logger = new CalvofenLogger(this.getClass().getSimpleName());

    private PendingPeerCallback mListener;
    private Type mType;
    private String mPeer;
    private SdpDescription mValue;

    /**
     * Bound to the main looper, so the timeout callback runs on the main thread whichever thread
     * calls waitOperation.
     */
    private Handler handle;

    public PendingPeerOperation(Type type, String peer) {
        handle = new Handler(Looper.getMainLooper());
        mType = type;
        mPeer = peer;
    }

    public void waitOperation(long timeout) throws MediaEngineException {
        logger.d("waitOperation: " + Looper.myLooper());
        handle.postDelayed(() -> {
            if (null != mListener && null == mValue) {
                onMessage(null);
                logger.d(String.format("Timeout reached while waiting for operation: %s for mPeer: %s",
                        mType.name(), mPeer));
            }
        }, timeout);
    }

    /**
     * A mismatch returns false and changes nothing; a match stores the value before delivering, so
     * a later timeout with a non-null value stays silent.
     */
    public boolean tryUnlock(Type type, String peer, SdpDescription value) {
        logger.d("tryUnlock: " + Looper.myLooper());
        logger.d("tryUnlock: " + type + " " + peer + " " + (null != value ? (value.type + " " + value.sdp) : "null"));

        if (mType == type && mPeer.equals(peer)) {
            mValue = value;
            SdpMessage message = new SdpMessage(value, Collections.emptyList());
            logger.d("unlocked: " + type + " " + peer + " " + (null != value ? (value.type + " " + value.sdp) : "null"));
            onMessage(message);
            return true;
        }

        return false;
    }

    public void setListener(PendingPeerCallback listener) {
        mListener = listener;
    }

    private boolean equals(PendingPeerOperation other) {
        if (other == this) return true;
        logger.d("equals: " + other.mPeer + " " + mPeer + " " + mType + " " + other.mType);
        return mType == other.mType && Objects.equals(mPeer, other.mPeer);
    }

    @Override
    public boolean equals(Object o) {
        logger.d("equals: " + o);
        if (null == o) return false;
        if (!(o instanceof PendingPeerOperation)) return false;
        return equals((PendingPeerOperation) o);
    }

    @Override
    public int hashCode() {
        // For a type value of 2 the seed is 794, XORed with the peer's hash; a null peer adds 0,
        // matching the null-tolerant peer check in equals.
        int hash = mType.value() * 397;
        hash ^= (null != mPeer ? mPeer.hashCode() : 0);
        return hash;
    }

    @Override
    public void onMessage(SdpMessage message) {
        if (null != message && null != message.getDescription()) {
            logger.d("onMessage: " + message.getDescription().type + " " + message.getDescription());
        } else {
            logger.d("onMessage: " + "null");
        }

        if (null != mListener) {
            mListener.onMessage(message);
        }
    }
}
