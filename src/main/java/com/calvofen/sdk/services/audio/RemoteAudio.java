/*
 * Contract for starting and stopping reception of one remote participant's audio; both methods
 * return promises.
 */
package com.calvofen.sdk.services.audio;

import androidx.annotation.NonNull;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.models.Participant;

/**
 * Receiving a remote participant's audio.
 */
public interface RemoteAudio {
    Promise<Boolean> start(@NonNull Participant remote);

    Promise<Boolean> stop(@NonNull Participant remote);
}
