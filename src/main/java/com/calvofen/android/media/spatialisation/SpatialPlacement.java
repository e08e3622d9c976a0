/*
 * Defines the contract for spatial audio placement modes, implemented by SharedSpatialPlacement
 * and IndividualSpatialPlacement. Each mode supports only part of the methods and throws
 * SpatialAudioException with INCOMPATIBLE_METHOD for the rest, so callers must match their calls
 * to the mode they hold.
 */
package com.calvofen.android.media.spatialisation;

import com.calvofen.android.media.errors.SpatialAudioException;

import java.util.HashMap;
import java.util.Map;

public interface SpatialPlacement {
    /**
     * Interface fields are implicitly public static final; both implementations use this text as
     * the message for unsupported calls.
     */
    String INCOMPATIBLE_METHOD = "Incompatible method";

    boolean isReleased();

    void release();

    void setSpatialEnvironment(SpatialScale spatialScale, SpatialPosition forwardPosition, SpatialPosition upPosition, SpatialPosition rightPosition) throws SpatialAudioException;

    void setSpatialDirection(SpatialDirection direction) throws SpatialAudioException;

    void setSpatialPosition(SpatialPosition position) throws SpatialAudioException;

    void setSpatialPosition(String userId, SpatialPosition position) throws SpatialAudioException;

    void removeSpatialPosition(String userId) throws SpatialAudioException;

    HashMap<String, PolarPosition> getSpatialPositions() throws SpatialAudioException;

    Map<String, PolarPosition> getChangedSpatialPositions() throws SpatialAudioException;

    void setSpatialPositionsUpdated(String[] usersIds) throws SpatialAudioException;

    SpatialPosition getSpatialPosition() throws SpatialAudioException;

    SpatialDirection getSpatialDirection() throws SpatialAudioException;
}
