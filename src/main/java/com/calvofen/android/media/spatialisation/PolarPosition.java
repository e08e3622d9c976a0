/*
 * Immutable holder for one participant's distance, elevation and azimuth, used as the value type
 * in the position maps.
 */
package com.calvofen.android.media.spatialisation;

public class PolarPosition {
    final public double distance;
    final public double elevation;
    final public double azimuth;

    public PolarPosition(double distance, double elevation, double azimuth){
        this.distance = distance;
        this.elevation = elevation;
        this.azimuth = azimuth;
    }
}
