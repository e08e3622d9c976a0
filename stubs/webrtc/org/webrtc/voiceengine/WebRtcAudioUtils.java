// Stand-in for the forked WebRTC build (org.webrtc), whose Android libraries cannot run on a JVM:
// plain Java, only the members that the project calls.
package org.webrtc.voiceengine;

public class WebRtcAudioUtils {
    /**
     * Empty here; WebRTC keeps each setting as a flag.
     */
    public static synchronized void setWebRtcBasedAcousticEchoCanceler(boolean enable) {
    }

    public static synchronized void setWebRtcBasedNoiseSuppressor(boolean enable) {
    }
}
