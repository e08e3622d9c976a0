/*
 * Declares the spatial audio operations a conference exposes: placing the environment, setting the
 * local or a remote participant's position, setting the local direction, reading computed
 * positions and releasing resources. SpatialAudioWrapper implements it, applying each change
 * locally and then scheduling a network update.
 */
package com.calvofen.sdk.services.conference.spatialisation.common;

import com.calvofen.android.media.errors.SpatialArgumentException;
import com.calvofen.android.media.errors.SpatialAudioException;
import com.calvofen.android.media.spatialisation.PolarPosition;
import com.calvofen.android.media.spatialisation.SpatialDirection;
import com.calvofen.android.media.spatialisation.SpatialPosition;
import com.calvofen.android.media.spatialisation.SpatialScale;
import com.calvofen.sdk.models.Participant;

import java.util.HashMap;

public interface SpatialAudioInterface {
    void setSpatialEnvironment(SpatialScale spatialScale, SpatialPosition head, SpatialPosition end,
                               SpatialPosition audio) throws SpatialArgumentException, SpatialAudioException;

    void setSpatialPosition(SpatialPosition position) throws SpatialAudioException;

    void setSpatialPosition(Participant user, SpatialPosition position) throws SpatialAudioException;

    void setSpatialDirection(SpatialDirection spatialDirection) throws SpatialAudioException;

    /**
     * In SpatialAudioWrapper this returns null when the underlying placement throws.
     */
    HashMap<String, PolarPosition> getSpatialPositions();

    //cancel thread, cleaning
    void release();
}
