// Stand-in for the forked WebRTC build (org.webrtc), whose Android libraries cannot run on a JVM:
// plain Java, only the members that the project calls.
package org.webrtc;

/** The texture that capturers draw into; nothing is drawn here. */
public class SurfaceTextureHelper {
    private SurfaceTextureHelper() {
    }

    public static SurfaceTextureHelper create(String threadName, EglBaseInteracts.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    /** Ends the helper; no thread or texture is held here, so nothing is left to release. */
    public void dispose() {
    }
}
