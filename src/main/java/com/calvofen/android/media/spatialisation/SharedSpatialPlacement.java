/*
 * Exposes the shared spatial audio mode, with one position and one direction, by forwarding calls
 * to a SharedSpatialPlacementNative created in the constructor. Supported operations check the
 * native initialized state first and throw SpatialAudioException after release(). The per-user
 * setter, removal, map queries and update notification are not supported here and always throw
 * INCOMPATIBLE_METHOD. The position and direction getters, which the individual mode rejects,
 * return native values.
 */
package com.calvofen.android.media.spatialisation;

import com.calvofen.android.media.errors.SpatialAudioException;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared spatial audio positioning mode, where all participants listen to audio from the same position
 */
public class SharedSpatialPlacement implements SpatialPlacement {
    private SharedSpatialPlacementNative nativeWrapper;

    public SharedSpatialPlacement() {
        nativeWrapper = new SharedSpatialPlacementNative();
    }

    /**
     * True once the native side stops reporting initialized, which turns every supported call
     * below into a SpatialAudioException.
     */
    @Override
    public boolean isReleased() { return !nativeWrapper.isInitialized(); }

    @Override
    public void release() { nativeWrapper.release(); }

    @Override
    public void setSpatialEnvironment(SpatialScale spatialScale, SpatialPosition forwardPosition, SpatialPosition upPosition, SpatialPosition rightPosition) throws SpatialAudioException {
        checkThrowNotInitialized();
        // Flattens the four arguments into twelve doubles in the order scale, forward, up, right,
        // each as x, y, z. A null argument throws NullPointerException after the release check.
        nativeWrapper.setSpatialEnvironment(spatialScale.x, spatialScale.y, spatialScale.z,
                forwardPosition.x, forwardPosition.y, forwardPosition.z,
                upPosition.x, upPosition.y, upPosition.z,
                rightPosition.x, rightPosition.y, rightPosition.z);
    }

    @Override
    public void setSpatialDirection(SpatialDirection direction) throws SpatialAudioException {
        checkThrowNotInitialized();
        nativeWrapper.setSpatialDirection(direction.x, direction.y, direction.z);
    }

    @Override
    public void setSpatialPosition(SpatialPosition position) throws SpatialAudioException {
        checkThrowNotInitialized();
        nativeWrapper.setSpatialPosition(position.x, position.y, position.z);
    }

    @Override
    public void setSpatialPosition(String userId, SpatialPosition position) throws SpatialAudioException {
        // Thrown before any release check, so the per-user methods here fail the same way on a
        // live or a released placement.
        throw new SpatialAudioException(INCOMPATIBLE_METHOD);
    }

    @Override
    public void removeSpatialPosition(String userId) throws SpatialAudioException {
        throw new SpatialAudioException(INCOMPATIBLE_METHOD);
    }

    @Override
    public HashMap<String, PolarPosition> getSpatialPositions() throws SpatialAudioException {
        throw new SpatialAudioException(INCOMPATIBLE_METHOD);
    }

    @Override
    public Map<String, PolarPosition> getChangedSpatialPositions() throws SpatialAudioException {
        throw new SpatialAudioException(INCOMPATIBLE_METHOD);
    }

    @Override
    public void setSpatialPositionsUpdated(String[] usersIds) throws SpatialAudioException {
        throw new SpatialAudioException(INCOMPATIBLE_METHOD);
    }

    @Override
    public SpatialPosition getSpatialPosition() throws SpatialAudioException {
        checkThrowNotInitialized();
        // The returned object comes straight from the native call; this class does not cache or
        // copy it.
        return nativeWrapper.getSpatialPosition();
    }

    @Override
    public SpatialDirection getSpatialDirection() throws SpatialAudioException {
        checkThrowNotInitialized();
        return nativeWrapper.getSpatialDirection();
    }

    private void checkThrowNotInitialized() throws SpatialAudioException{
        if (isReleased()) throw new SpatialAudioException("The SharedSpatialPlacement has already been released");
    }
}
