/*
 * Declares the JNI entry points for the per-user placement mode, which IndividualSpatialPlacement
 * calls only after its own release check. The constructor runs initialize() at once, so
 * isInitialized() reflects whether that setup holds until release().
 */
package com.calvofen.android.media.spatialisation;

import com.calvofen.android.media.errors.SpatialAudioException;

import java.util.HashMap;

class IndividualSpatialPlacementNative{
    private long nativePointer;

    public IndividualSpatialPlacementNative(){
        initialize();
    }

    public native boolean isInitialized();

    private native void initialize();

    public native void release();

    /**
     * Parameter order matches the caller: scale x, y, z, then the forward, up and right vectors.
     * Only this method declares SpatialAudioException.
     */
    public native void setSpatialEnvironment(double x, double y, double z,
                           double fx, double fy, double fz,
                           double ux, double uy, double uz,
                           double rx, double ry, double rz) throws SpatialAudioException ;

    public native void setSpatialDirection(double x, double y, double z);

    public native void setSpatialPositionLocal(double x, double y, double z);

    public native void setSpatialPositionRemote(String userId, double x, double y, double z);

    public native void removeSpatialPosition(String userId);

    /**
     * Both map getters take a map created by the caller and fill it instead of returning one.
     */
    public native void getSpatial(HashMap <String,PolarPosition> map);

    public native void getChangedSpatial(HashMap<String, PolarPosition> map);

    public native void setUpdatedSpatialParticipants(String[] usersIds);
}
