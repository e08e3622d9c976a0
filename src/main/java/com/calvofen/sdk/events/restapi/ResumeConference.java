/*
 * Jackson data object for a resumed conference: identifiers, type, recording status and user,
 * quality, voice flag, offer description, candidates, participants, metadata and state. Unknown
 * JSON properties are skipped instead of failing deserialisation. Fields are private and reached
 * through getters and setters; conference id and alias have only getters, and the voice flag only
 * isVoice.
 */
package com.calvofen.sdk.events.restapi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.calvofen.sdk.models.v1.OfferCandidate;
import com.calvofen.sdk.models.v1.OfferDescription;
import com.calvofen.sdk.models.v1.RestParticipant;
import com.calvofen.sdk.utils.Opt;

import java.util.HashMap;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ResumeConference {

    /**
     * Id and alias have getters but no setters, so code outside this class cannot change them.
     */
    private String conferenceId;
    private String conferenceAlias;
    private String conferenceType;
    private String recordingStatus;
    private String recordingUser;
    private String quality;
    /**
     * The JSON key in the annotation differs from the field name, so the annotation is what binds
     * them; with no setter, Jackson writes this field directly.
     */
    @JsonProperty("dolbyVoice")
    private boolean voice;
    private long startRecordTimestamp;
    private OfferDescription description;
    private List<OfferCandidate> candidates;
    private List<RestParticipant> participants;

    /**
     * Stored as given, possibly null; getMetadata never hands back null.
     */
    private HashMap<String, Object> metadata;
    private String state;

    public List<RestParticipant> getParticipants() {
        return participants;
    }

    public void setParticipants(List<RestParticipant> participants) {
        this.participants = participants;
    }

    /**
     * Public no-argument constructor lets Jackson create the instance before filling its fields.
     */
    public ResumeConference() {
    }

    public boolean isVoice() {
        return voice;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getRecordingStatus() {
        return recordingStatus;
    }

    public void setRecordingStatus(String recordingStatus) {
        this.recordingStatus = recordingStatus;
    }

    public String getRecordingUser() {
        return recordingUser;
    }

    public void setRecordingUser(String recordingUser) {
        this.recordingUser = recordingUser;
    }

    public long getStartRecordTimestamp() {
        return startRecordTimestamp;
    }

    public void setStartRecordTimestamp(long startRecordTimestamp) {
        this.startRecordTimestamp = startRecordTimestamp;
    }

    public String getConferenceType() {
        return conferenceType;
    }

    public void setConferenceType(String conferenceType) {
        this.conferenceType = conferenceType;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public String getConferenceAlias() {
        return conferenceAlias;
    }

    public OfferDescription getDescription() {
        return description;
    }

    public void setDescription(OfferDescription description) {
        this.description = description;
    }

    public List<OfferCandidate> getCandidates() {
        return candidates;
    }

    public void setCandidates(List<OfferCandidate> candidates) {
        this.candidates = candidates;
    }

    public void setMetadata(HashMap<String, Object> metadata) {
        this.metadata = metadata;
    }

    public HashMap<String, Object> getMetadata() {
        // When metadata is null, the new HashMap passed to Opt as fallback is returned; it is not
        // stored back in the field, so entries put into it are not kept.
        return Opt.of(this.metadata).or(new HashMap<>());
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return this.state;
    }
}
