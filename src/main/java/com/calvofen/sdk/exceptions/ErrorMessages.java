/*
 * Static builders for video-forwarding error texts, made non-instantiable by the private
 * constructor. They cover the closest-user strategy used without spatial audio and invalid maximum
 * stream counts, each for both joining and applying later.
 */
package com.calvofen.sdk.exceptions;

import com.calvofen.sdk.models.VideoForwardingStrategy;

public class ErrorMessages {

    private ErrorMessages() {
    }

    /**
     * The CLOSEST_USER constant is inserted through %s, so its string form appears in the message.
     */
    public static String joinVideoForwardingStrategyError() {
        return String.format(
                "Unable to join the conference with %s video forwarding strategy when spatial audio is not enabled.",
                VideoForwardingStrategy.CLOSEST_USER
        );
    }

    /**
     * %1$d inserts the given count. Example: maxStreams -1 gives "max video forwarding set to -1",
     * and 0 gives "set to 0", matching the non-zero positive rule stated in the text.
     */
    public static String joinForwardingMaxStreamsError(int maxStreams) {
        return String.format(
                "Unable to join conference with max video forwarding set to %1$d. The value needs to be a non 0 positive number.",
                maxStreams
        );
    }

    public static String videoForwardingStrategyError() {
        return String.format(
                "Unable to apply %s video forwarding strategy when spatial audio audio is not enabled.",
                VideoForwardingStrategy.CLOSEST_USER
        );
    }

    public static String videoForwardingMaxStreamsError(int maxStreams) {
        return String.format(
                "Unable to apply max video forwarding to %1$d. The value needs to be a non 0 positive number.",
                maxStreams
        );
    }
}
