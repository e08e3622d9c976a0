/*
 * Supplies SpatialAudioUpdate with each request body and receives that same body after the request
 * succeeds.
 */
package com.calvofen.sdk.services.conference.spatialisation.common;

import com.calvofen.android.media.errors.SpatialAudioException;
import com.calvofen.sdk.network.endpoints.IRestApiSpatialisation;

public interface SpatialAudioUpdateCallback<RAW_BODY extends IRestApiSpatialisation.AbstractSpatialisationBody> {
    RAW_BODY createBody();

    void onSuccess(RAW_BODY body) throws SpatialAudioException;
}
