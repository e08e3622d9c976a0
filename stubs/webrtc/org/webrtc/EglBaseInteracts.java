// Stand-in for the forked WebRTC build (org.webrtc), whose Android libraries cannot run on a JVM:
// plain Java, only the members that the project calls.
package org.webrtc;

public class EglBaseInteracts {
    public static final int[] CONFIG_PIXEL_BUFFER = {};

    public static class Context {
    }

    public static EglBase createEgl14(int[] configAttributes) {
        return new EglBase();
    }

    public static EglBase createEgl10(int[] configAttributes) {
        return new EglBase();
    }
}
