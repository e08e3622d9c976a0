/*
 * Declares the JNI entry points for the shared placement mode. The constructor calls initialize()
 * immediately, and SharedSpatialPlacement checks isInitialized() before each supported call.
 */
package com.calvofen.android.media.spatialisation;

import com.calvofen.android.media.errors.SpatialAudioException;

class SharedSpatialPlacementNative{
    private long nativePointer;

    public SharedSpatialPlacementNative(){
        initialize();
    }

    public native boolean isInitialized();

    private native void initialize();

    public native void release();

    public native void setSpatialEnvironment(double x, double y, double z,
                           double fx, double fy, double fz,
                           double ux, double uy, double uz,
                           double rx, double ry, double rz) throws SpatialAudioException ;

    public native void setSpatialDirection(double x, double y, double z);

    public native void setSpatialPosition(double x, double y, double z);

    /**
     * Unlike the individual wrapper, these getters return objects from the native call rather than
     * filling a map the caller supplies.
     */
    public native SpatialPosition getSpatialPosition();

    public native SpatialDirection getSpatialDirection();
}
