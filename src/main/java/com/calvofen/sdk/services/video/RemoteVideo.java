package com.calvofen.sdk.services.video;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.models.Participant;

public interface RemoteVideo
{
    /**
     * Counterpart of stop: enables the given participant's stream and resolves with the result of
     * the operation.
     */
    Promise<Boolean> start(Participant participant);

    /**
     * Disable the participant stream
     *
     * @param participant the associated participant
     * @return the promise with the result of the operation
     */
    Promise<Boolean> stop(Participant participant);
}
