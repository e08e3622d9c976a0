// Stand-in for the forked WebRTC build (org.webrtc), whose Android libraries cannot run on a JVM:
// plain Java, only the members that the project calls.
package org.webrtc;

public enum VideoCodecType {
    VP8,
    VP9,
    H264
}
