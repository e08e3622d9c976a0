/*
 * A mutable triple of doubles; fields are public and any value is accepted.
 */
package com.calvofen.android.media.spatialisation;

public class SpatialDirection {
    public double x;
    public double y;
    public double z;

    public SpatialDirection(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
