/*
 * Common contract for wake locks held during a conference call.
 */
package com.calvofen.sdk.media.sensors;

public interface ConferenceLock {
    void acquire(boolean isVideo);

    void release();

    boolean isProximity();
}
