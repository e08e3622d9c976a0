/*
 * Adds lookups of front and back camera names to WebRTC's enumerator.
 */
package com.calvofen.sdk.media.camera;

import org.webrtc.CameraEnumerator;

public interface CameraEnumeratorInterface extends CameraEnumerator {
    String getNameOfBackFacingDevice();

    String getNameOfFrontFacingDevice();
}
