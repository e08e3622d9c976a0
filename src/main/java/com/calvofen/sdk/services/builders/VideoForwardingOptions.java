/*
 * Carries the three fields of a video forwarding request: a strategy, a maximum number of
 * forwarded videos and participant ids. All three are set once in the constructor and read through
 * getters.
 */
package com.calvofen.sdk.services.builders;

import com.calvofen.sdk.models.VideoForwardingStrategy;

import java.util.List;

/**
 * A change of video forwarding; what is left null keeps its current value.
 */
public class VideoForwardingOptions {
    private final VideoForwardingStrategy videoForwardingStrategy;
    /**
     * Integer rather than int so it can be null.
     */
    private final Integer maxVideoForwarding;
    private final List<String> participants;

    public VideoForwardingOptions(VideoForwardingStrategy videoForwardingStrategy, Integer maxVideoForwarding,
                                  List<String> participants) {
        this.videoForwardingStrategy = videoForwardingStrategy;
        this.maxVideoForwarding = maxVideoForwarding;
        // The list is stored as given, not copied, so later changes made by the caller show
        // through.
        this.participants = participants;
    }

    public VideoForwardingStrategy getVideoForwardingStrategy() {
        return videoForwardingStrategy;
    }

    public Integer getMaxVideoForwarding() {
        return maxVideoForwarding;
    }

    public List<String> getParticipants() {
        return participants;
    }
}
