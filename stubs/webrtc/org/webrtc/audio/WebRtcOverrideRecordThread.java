// Stand-in for the forked WebRTC build (org.webrtc), whose Android libraries cannot run on a JVM:
// plain Java, only the members that the project calls.
package org.webrtc.audio;

/** Whether the microphone feeds the recording at all. */
public class WebRtcOverrideRecordThread {
    private static volatile boolean microphoneActive = true;

    public static void activateMicrophone(boolean active) {
        microphoneActive = active;
    }

    static boolean isMicrophoneActive() {
        return microphoneActive;
    }
}
