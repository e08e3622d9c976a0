package com.calvofen.sdk.services.conference.spatialisation;

/**
 * **INDIVIDUAL**: Each user sets their position on their own device.
 * <p>
 * **SHARED**: All user share the same spatial experience: the host updates its position, and sets positions remotely
 * on every other participants.
 * <p>
 * **DISABLED**: No spatial audio services.
 */
public enum SpatialAudioStyle {
    /**
     * DISABLED means no spatial audio services are used.
     */
    INDIVIDUAL, SHARED, DISABLED
}
