/*
 * Mutable settings for which videos the server forwards: a strategy, a cap on their number and the
 * participant ids asked for.
 */
package com.calvofen.sdk.services.conference.information;

import com.calvofen.sdk.models.VideoForwardingStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * Which participants' video the server forwards to the local user, and how many at most.
 */
public class VideoForwarding {
    /**
     * Defaults are the last speaker strategy, at most four videos, and an empty participant list.
     */
    private VideoForwardingStrategy videoForwardingStrategy = VideoForwardingStrategy.LAST_SPEAKER;
    private int maxVideoForwarding = 4;
    private List<String> videoParticipants = new ArrayList<>();

    public VideoForwardingStrategy getVideoForwardingStrategy() {
        return videoForwardingStrategy;
    }

    public void setVideoForwardingStrategy(VideoForwardingStrategy videoForwardingStrategy) {
        this.videoForwardingStrategy = videoForwardingStrategy;
    }

    public int getMaxVideoForwarding() {
        return maxVideoForwarding;
    }

    public void setMaxVideoForwarding(int maxVideoForwarding) {
        // No range check: any int, zero or negative included, is stored as is.
        this.maxVideoForwarding = maxVideoForwarding;
    }

    public List<String> getVideoParticipants() {
        return videoParticipants;
    }

    public void setVideoParticipants(List<String> videoParticipants) {
        // Stores the caller's list itself; a null argument replaces the empty default.
        this.videoParticipants = videoParticipants;
    }
}
