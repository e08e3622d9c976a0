// Stand-in for the forked WebRTC build (org.webrtc), whose Android libraries cannot run on a JVM:
// plain Java, only the members that the project calls.
package org.webrtc;

/** A native video source, known by its handle; it observes its capturer. */
public class VideoSource {
    public VideoSource(long nativeSource) {
    }

    public CapturerObserver getCapturerObserver() {
        // Drops every frame; WebRTC's forwards them.
        return new CapturerObserver() {
            @Override
            public void onCapturerStarted(boolean success) {
            }

            @Override
            public void onCapturerStopped() {
            }

            @Override
            public void onFrameCaptured(VideoFrame frame) {
            }
        };
    }
}
