/*
 * Mutable state the SDK keeps for one conference on the local side. Status starts at CREATED,
 * video and audio at STOPPED, participant type at USER, and spatial audio disabled. Setters update
 * these as the conference moves along, while the conference itself and the video forwarding object
 * are fixed at construction. Video state has a package-private setter, so it changes through
 * ConferenceInformationHolder, which also posts the change.
 */
package com.calvofen.sdk.services.conference.information;

import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.services.conference.spatialisation.SpatialAudioStyle;
import com.calvofen.sdk.services.media.MediaState;

/**
 * What the local user knows of a conference: the conference, its access token, and the state of
 * the local media in it.
 */
public class ConferenceInformation {
    private final Conference conference;
    private ConferenceStatus status = ConferenceStatus.CREATED;
    /**
     * The class has no setter for it, so it stays USER.
     */
    private ConferenceParticipantType conferenceParticipantType = ConferenceParticipantType.USER;
    private String conferenceToken;
    private MediaState videoState = MediaState.STOPPED;
    private MediaState audioState = MediaState.STOPPED;
    private boolean requestedOwnVideo;
    /**
     * Set by ScreenShareService before the server confirms a share, and cleared again if the share
     * fails.
     */
    private boolean screenShareOn;
    private SpatialAudioStyle spatialAudioStyle = SpatialAudioStyle.DISABLED;
    /**
     * One VideoForwarding per conference, changed in place through its own setters.
     */
    private final VideoForwarding videoForwarding = new VideoForwarding();

    public ConferenceInformation(Conference conference) {
        this.conference = conference;
    }

    public Conference getConference() {
        return conference;
    }

    public ConferenceStatus getStatus() {
        return status;
    }

    public void setStatus(ConferenceStatus status) {
        this.status = status;
    }

    public ConferenceParticipantType getConferenceParticipantType() {
        return conferenceParticipantType;
    }

    public String getConferenceToken() {
        return conferenceToken;
    }

    public void setConferenceToken(String conferenceToken) {
        this.conferenceToken = conferenceToken;
    }

    public MediaState getVideoState() {
        return videoState;
    }

    void setVideoState(MediaState videoState) {
        this.videoState = videoState;
    }

    public MediaState getAudioState() {
        return audioState;
    }

    public void setAudioState(MediaState audioState) {
        this.audioState = audioState;
    }

    public void setRequestedOwnVideo(boolean requestedOwnVideo) {
        this.requestedOwnVideo = requestedOwnVideo;
    }

    public boolean isScreenShareOn() {
        return screenShareOn;
    }

    public void setScreenShareOn(boolean screenShareOn) {
        this.screenShareOn = screenShareOn;
    }

    public boolean isSpatialAudio() {
        // Any style other than DISABLED counts as spatial audio.
        return SpatialAudioStyle.DISABLED != spatialAudioStyle;
    }

    public SpatialAudioStyle getSpatialAudioStyle() {
        return spatialAudioStyle;
    }

    public void setSpatialAudioStyle(SpatialAudioStyle spatialAudioStyle) {
        this.spatialAudioStyle = spatialAudioStyle;
    }

    public VideoForwarding getVideoForwarding() {
        return videoForwarding;
    }
}
