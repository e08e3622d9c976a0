// Stand-in for the forked WebRTC build (org.webrtc), whose Android libraries cannot run on a JVM:
// plain Java, only the members that the project calls.
package org.webrtc;

/** An EGL context holder; here a plain object. */
public class EglBase {
    private final EglBaseInteracts.Context context = new EglBaseInteracts.Context();

    public EglBaseInteracts.Context getEglBaseContext() {
        return context;
    }
}
