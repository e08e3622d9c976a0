/*
 * Builds the body that syncs the local user's shared position. createBody reads the current
 * position and direction from the shared placement on every call and sends them together.
 * onSuccess leaves the placement untouched.
 */
package com.calvofen.sdk.services.conference.spatialisation.impl;

import com.calvofen.android.media.errors.SpatialAudioException;
import com.calvofen.android.media.spatialisation.SharedSpatialPlacement;
import com.calvofen.android.media.spatialisation.SpatialDirection;
import com.calvofen.android.media.spatialisation.SpatialPosition;
import com.calvofen.sdk.network.endpoints.IRestApiSpatialisation;
import com.calvofen.sdk.services.conference.spatialisation.common.SpatialAudioUpdateCallback;

/**
 * Special callback to sync the update of your shared position.
 */
public class SharedSpatialAudioUpdateCallback implements SpatialAudioUpdateCallback<IRestApiSpatialisation.SharedSpatialisationBody> {

    private final SharedSpatialPlacement instance;

    public SharedSpatialAudioUpdateCallback(SharedSpatialPlacement instance) {
        this.instance = instance;
    }

    @Override
    public IRestApiSpatialisation.SharedSpatialisationBody createBody() {
        SpatialPosition spatialPosition = null;
        SpatialDirection spatialDirection = null;

        // Both reads share one try, so if the direction read fails after the position read
        // succeeded, null is returned rather than a partial body.
        try {
            spatialPosition = this.instance.getSpatialPosition();
            spatialDirection = this.instance.getSpatialDirection();
        } catch (SpatialAudioException e) {
            e.printStackTrace();
            return null;
        }

        return new IRestApiSpatialisation.SharedSpatialisationBody(spatialPosition, spatialDirection);
    }

    @Override
    public void onSuccess(IRestApiSpatialisation.SharedSpatialisationBody body) throws SpatialAudioException {
        // no op
    }
}
