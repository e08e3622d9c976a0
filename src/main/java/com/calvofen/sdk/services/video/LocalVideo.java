package com.calvofen.sdk.services.video;

import com.calvofen.promise.Promise;

/**
 * Camera control. Every operation resolves asynchronously through a promise with a boolean result.
 */
public interface LocalVideo
{
    /**
     * Enable the camera, with the current camera context
     *
     * @return promise for the state
     */
    Promise<Boolean> start();

    /**
     * Enable the camera with a state.
     *
     * @param enabled camera state
     * @return promise for the state
     */
    Promise<Boolean> start(boolean enabled);

    /**
     * Stop the camera
     *
     * @return a promise to the closing state
     */
    Promise<Boolean> stop();
}
