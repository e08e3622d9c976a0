/*
 * Plain holder pairing a conference with a video media state; the no-argument constructor leaves
 * both fields null for later assignment.
 */
package com.calvofen.sdk.events.v2;

import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.services.media.MediaState;

public class VideoStateEvent {
    public Conference conference;
    public MediaState mediaState;

    public VideoStateEvent() {
    }

    public VideoStateEvent(Conference conference, MediaState mediaState) {
        this.conference = conference;
        this.mediaState = mediaState;
    }
}
