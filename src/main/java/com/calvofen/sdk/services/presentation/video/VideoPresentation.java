/*
 * Holds the state of one shared video: a fixed key, a replaceable url, the playback state, the
 * last seek timestamp and the presenter's participant id. clone builds a new instance through the
 * public constructor, then copies the other three fields onto it.
 */
package com.calvofen.sdk.services.presentation.video;

import com.calvofen.sdk.services.presentation.PresentationState;

public class VideoPresentation {

    @SuppressWarnings("unused")
    private VideoPresentation() {
        // The final key must be assigned in every constructor, including this private one.
        this.key = "";
        this.url = "";
    }

    public VideoPresentation(String key, String url) {
        this.key = key;
        this.url = url;
    }

    @Override
    public VideoPresentation clone() {
        VideoPresentation other = new VideoPresentation(key, url);
        other.state = state;
        other.participantId = participantId;
        other.lastSeekTimestamp = lastSeekTimestamp;
        return other;
    }

    public final String key;

    public String url;

    public PresentationState state;

    public long lastSeekTimestamp;

    private String participantId;

    public String getParticipantId() {
        return participantId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }
}
