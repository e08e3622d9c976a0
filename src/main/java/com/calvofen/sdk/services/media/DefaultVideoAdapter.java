package com.calvofen.sdk.services.media;

/**
 * The camera's default capture format; the SDP is sent as it is.
 */
public class DefaultVideoAdapter implements VideoAdapter {
    /**
     * 640 by 480 pixels at 30 frames per second.
     */
    public static final VideoFormat DEFAULT = new VideoFormat(640, 480, 30);

    @Override
    public void updateSDP(String sdp) {
    }

    /**
     * Nothing is checked: width, height and fps are kept as given.
     */
    public static class VideoFormat {
        public final int width;
        public final int height;
        public final int fps;

        public VideoFormat(int width, int height, int fps) {
            this.width = width;
            this.height = height;
            this.fps = fps;
        }
    }
}
