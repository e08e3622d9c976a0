package com.calvofen.android.media.spatialisation;

/**
 * How far one unit of a position reaches along each axis.
 */
public class SpatialScale {
    /**
     * Public and mutable: a shared scale changes for every holder.
     */
    public double x;
    public double y;
    public double z;

    public SpatialScale(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
