/*
 * Exposes the per-user spatial audio mode by forwarding each call to an
 * IndividualSpatialPlacementNative created in the constructor. Every supported operation first
 * checks that the native side still reports itself initialized, and throws SpatialAudioException
 * otherwise, so calls made after release() fail in Java instead of reaching native methods. Vector
 * arguments are flattened into x, y, z doubles. Position queries hand a fresh HashMap to the
 * native side to fill. The shared-mode getters for one position and one direction are not
 * supported here and always throw.
 */
package com.calvofen.android.media.spatialisation;

import com.calvofen.android.media.errors.SpatialAudioException;

import java.util.HashMap;
import java.util.Map;

/**
 * Individual spatial audio positioning mode, where each participant can specify a single location for all participants
 */
public class IndividualSpatialPlacement implements SpatialPlacement {
    /**
     * Set once in the constructor; its initialized state is the only lifecycle state this class
     * consults.
     */
    private IndividualSpatialPlacementNative nativeWrapper;

    public IndividualSpatialPlacement() {
        nativeWrapper = new IndividualSpatialPlacementNative();
    }

    /**
     * Derived from the native state rather than a Java flag, so it turns true after release() and
     * also if the native initialization did not succeed.
     */
    @Override
    public boolean isReleased() { return !nativeWrapper.isInitialized(); }

    @Override
    public void release() { nativeWrapper.release(); }

    @Override
    public void setSpatialEnvironment(SpatialScale spatialScale, SpatialPosition forwardPosition, SpatialPosition upPosition, SpatialPosition rightPosition) throws SpatialAudioException {
        checkThrowNotInitialized();
        // Twelve doubles go out in a fixed order: scale, then forward, up and right, each as x, y,
        // z. A null argument fails with NullPointerException here, after the release check has
        // passed.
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
        // The single-argument overload goes to the local setter, while the userId overload below
        // goes to the remote one.
        nativeWrapper.setSpatialPositionLocal(position.x, position.y, position.z);
    }

    @Override
    public void setSpatialPosition(String userId, SpatialPosition position) throws SpatialAudioException {
        checkThrowNotInitialized();
        nativeWrapper.setSpatialPositionRemote(userId, position.x, position.y, position.z);
    }

    @Override
    public void removeSpatialPosition(String userId) throws SpatialAudioException {
        checkThrowNotInitialized();
        nativeWrapper.removeSpatialPosition(userId);
    }

    @Override
    public HashMap<String, PolarPosition> getSpatialPositions() throws SpatialAudioException {
        checkThrowNotInitialized();
        // A new map is made on each call, so callers get an empty map if the native side adds no
        // entries, and no map is shared between calls.
        HashMap<String, PolarPosition> positions = new HashMap<>();
        nativeWrapper.getSpatial(positions);
        return positions;
    }

    @Override
    public Map<String, PolarPosition> getChangedSpatialPositions() throws SpatialAudioException {
        checkThrowNotInitialized();
        final HashMap<String, PolarPosition> positions = new HashMap<>();
        nativeWrapper.getChangedSpatial(positions);
        return positions;
    }

    @Override
    public void setSpatialPositionsUpdated(String[] usersIds) throws SpatialAudioException {
        checkThrowNotInitialized();
        nativeWrapper.setUpdatedSpatialParticipants(usersIds);
    }

    @Override
    public SpatialPosition getSpatialPosition() throws SpatialAudioException {
        // Thrown without the release check, so this is the result whether or not the placement was
        // released.
        throw new SpatialAudioException(INCOMPATIBLE_METHOD);
    }

    @Override
    public SpatialDirection getSpatialDirection() throws SpatialAudioException {
        throw new SpatialAudioException(INCOMPATIBLE_METHOD);
    }

    private void checkThrowNotInitialized() throws SpatialAudioException{
        if (isReleased()) throw new SpatialAudioException("The IndividualSpatialPlacement has already been released");
    }
}
