// Stand-in for the native side of com.calvofen.android.media.spatialisation's placements: the
// engine's spatial audio keeps the environment, the listener's direction and the positions.
package com.calvofen.android.media.engine;

import com.calvofen.android.media.errors.SpatialAudioException;
import com.calvofen.android.media.spatialisation.PolarPosition;
import com.calvofen.android.media.spatialisation.SpatialDirection;
import com.calvofen.android.media.spatialisation.SpatialPosition;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** A placement of the engine: the listener, and for individual placements each remote participant. */
public class ShadowSpatialPlacement {
    private boolean mInitialized;
    private double[] mScale = {1, 1, 1};
    private double[] mDirection = {0, 0, 0};
    private double[] mPosition = {0, 0, 0};
    private final Map<String, double[]> mRemotes = new HashMap<>();
    private final Set<String> mChanged = new HashSet<>();

    void setEnvironment(double x, double y, double z) throws SpatialAudioException {
        if (0 == x || 0 == y || 0 == z) {
            throw new SpatialAudioException("The scale must not be zero");
        }
        mScale = new double[]{x, y, z};
    }

    void setPosition(double x, double y, double z) {
        mPosition = new double[]{x, y, z};
        mChanged.addAll(mRemotes.keySet());
    }

    /** Where a remote participant stands from the listener, in scaled units. */
    private PolarPosition polar(String userId) {
        double[] position = mRemotes.get(userId);
        double x = (position[0] - mPosition[0]) / mScale[0];
        double y = (position[1] - mPosition[1]) / mScale[1];
        double z = (position[2] - mPosition[2]) / mScale[2];
        double distance = Math.sqrt(x * x + y * y + z * z);
        return new PolarPosition(distance, 0 == distance ? 0 : Math.asin(z / distance), Math.atan2(y, x));
    }

    @Implements(className = "com.calvofen.android.media.spatialisation.IndividualSpatialPlacementNative")
    public static class ShadowIndividualSpatialPlacementNative {
        private final ShadowSpatialPlacement mPlacement = new ShadowSpatialPlacement();

        @Implementation
        protected boolean isInitialized() {
            return mPlacement.mInitialized;
        }

        @Implementation
        protected void initialize() {
            mPlacement.mInitialized = true;
        }

        @Implementation
        protected void release() {
            mPlacement.mInitialized = false;
        }

        @Implementation
        protected void setSpatialEnvironment(double x, double y, double z, double fx, double fy, double fz,
                                             double ux, double uy, double uz, double rx, double ry, double rz) throws SpatialAudioException {
            mPlacement.setEnvironment(x, y, z);
        }

        @Implementation
        protected void setSpatialDirection(double x, double y, double z) {
            mPlacement.mDirection = new double[]{x, y, z};
        }

        @Implementation
        protected void setSpatialPositionLocal(double x, double y, double z) {
            mPlacement.setPosition(x, y, z);
        }

        @Implementation
        protected void setSpatialPositionRemote(String userId, double x, double y, double z) {
            mPlacement.mRemotes.put(userId, new double[]{x, y, z});
            mPlacement.mChanged.add(userId);
        }

        @Implementation
        protected void removeSpatialPosition(String userId) {
            mPlacement.mRemotes.remove(userId);
            mPlacement.mChanged.remove(userId);
        }

        @Implementation
        protected void getSpatial(HashMap<String, PolarPosition> map) {
            for (String userId : mPlacement.mRemotes.keySet()) {
                map.put(userId, mPlacement.polar(userId));
            }
        }

        @Implementation
        protected void getChangedSpatial(HashMap<String, PolarPosition> map) {
            for (String userId : mPlacement.mChanged) {
                map.put(userId, mPlacement.polar(userId));
            }
        }

        @Implementation
        protected void setUpdatedSpatialParticipants(String[] userIds) {
            for (String userId : userIds) {
                mPlacement.mChanged.remove(userId);
            }
        }
    }

    @Implements(className = "com.calvofen.android.media.spatialisation.SharedSpatialPlacementNative")
    public static class ShadowSharedSpatialPlacementNative {
        private final ShadowSpatialPlacement mPlacement = new ShadowSpatialPlacement();

        @Implementation
        protected boolean isInitialized() {
            return mPlacement.mInitialized;
        }

        @Implementation
        protected void initialize() {
            mPlacement.mInitialized = true;
        }

        @Implementation
        protected void release() {
            mPlacement.mInitialized = false;
        }

        @Implementation
        protected void setSpatialEnvironment(double x, double y, double z, double fx, double fy, double fz,
                                             double ux, double uy, double uz, double rx, double ry, double rz) throws SpatialAudioException {
            mPlacement.setEnvironment(x, y, z);
        }

        @Implementation
        protected void setSpatialDirection(double x, double y, double z) {
            mPlacement.mDirection = new double[]{x, y, z};
        }

        @Implementation
        protected void setSpatialPosition(double x, double y, double z) {
            mPlacement.setPosition(x, y, z);
        }

        @Implementation
        protected SpatialPosition getSpatialPosition() {
            return new SpatialPosition(mPlacement.mPosition[0], mPlacement.mPosition[1], mPlacement.mPosition[2]);
        }

        @Implementation
        protected SpatialDirection getSpatialDirection() {
            return new SpatialDirection(mPlacement.mDirection[0], mPlacement.mDirection[1], mPlacement.mDirection[2]);
        }
    }
}
