/*
 * Models one conference participant that Jackson reads from and writes to JSON, ignoring unknown
 * properties. The participant status is held twice, as an enum and as its string.
 * setConferenceStatus fills both, but only the string reaches JSON, and getConferenceStatus
 * rebuilds the enum from the string when only the string is present. Identity follows the user id
 * alone, which equals and hashCode share. The constructors preset different state: the
 * profile-based and two-argument ones set a status, while the one taking a ParticipantInfo builds
 * a profile from it and sets no status.
 */
package com.calvofen.sdk.models.v1;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.utils.DeprecatedSince;

/**
 * class present in a conference status V2
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConferenceUser {
    private String TAG = "ConferenceUser";

    /**
     * The participant userId
     */
    @JsonProperty("user_id")
    private String userId;

    /**
     * Participant status in the conference
     */
    @JsonIgnore
    private String status;

    /**
     * quality of the stream for this participant
     */
    private String quality;

    /**
     * Participant status for the conference
     */
    private String conferenceStatusToString;

    /**
     * participant device type
     */
    @JsonIgnore
    private String deviceType;

    /**
     * participant profile
     */
    @JsonIgnore
    private UserProfile profile;

    /**
     * Participant infos
     */
    @JsonIgnore
    private ParticipantInfo participantInfo = null;

    @JsonIgnore
    private boolean isMuted = false;

    private boolean isRecordingOwner = false;
    private boolean isWhispering = false;
    private boolean isOwner;

    @JsonIgnore
    private ConferenceParticipantStatus conferenceStatus;

    /**
     * a conference user coming from some public API
     */
    public ConferenceUser() {
        participantInfo = null;
    }

    /**
     * Used for internal purposes
     */
    public ConferenceUser(UserProfile profile) {
        // Reads the user id from the profile, so a null profile throws NullPointerException; the
        // status starts as IN_PROGRESS.
        this.profile = profile;
        this.userId = profile.getUserId();
        setConferenceStatus(ConferenceParticipantStatus.IN_PROGRESS);
        setQuality(ConferenceQuality.ULTRA_HIGH.StringValue());
    }

    /**
     * participant builder used by conference status V2
     *
     * @param participant       id
     * @param participantType   device type for this participant
     */
    public ConferenceUser(String participant, String participantType) {
        // Set with its string, so the status survives serialization.
        this.userId = participant;
        this.deviceType = participantType;
        setConferenceStatus(ConferenceParticipantStatus.ON_AIR);
        participantInfo = null;
        isMuted = false;
        setQuality(ConferenceQuality.ULTRA_HIGH.StringValue());
    }

    /**
     * participant builder used by conference status V2
     *
     * @param participant       id
     * @param participantType   device type for this participant
     * @param participantInfo   info for this participant
     */
    public ConferenceUser(String participant, String participantType, ParticipantInfo participantInfo) {
        this.userId = participant;
        this.deviceType = participantType;
        // participantInfo must not be null, since its avatar and name are read at once. The single
        // name is copied into first, last and nick name. No conference status is set, so
        // getConferenceStatus returns null until one is.
        this.profile = new UserProfile();
        this.profile.setUserId(participant);
        profile.setPhotoId(participantInfo.getAvatarUrl());
        profile.setFirstName(participantInfo.getName());
        profile.setLastName(participantInfo.getName());
        profile.setNickName(participantInfo.getName());

        setWhispering(false);
        setQuality(ConferenceQuality.ULTRA_HIGH.StringValue());
        this.participantInfo = participantInfo;
        isMuted = false;
    }

    public boolean isRecordingOwner() {
        return isRecordingOwner;
    }

    public boolean isWhispering() {
        return isWhispering;
    }

    public void setOwner(boolean owner) {
        this.isOwner = owner;
    }

    public void setRecordingOwner(boolean recordingOwner) {
        isRecordingOwner = recordingOwner;
    }

    public void setWhispering(boolean whispering) {
        isWhispering = whispering;
    }

    public void setIsRecordingOwner(boolean recording_owner) {
        isRecordingOwner = recording_owner;
    }

    public ConferenceParticipantStatus getConferenceStatus() {
        // A set enum wins. Otherwise the string is parsed with valueOf, which throws
        // IllegalArgumentException for a string that names no constant, and null comes back when
        // both are null. Example: with the enum null and the string ON_AIR, this returns ON_AIR.
        return (null == conferenceStatus) ?
                (null == conferenceStatusToString) ? null : ConferenceParticipantStatus.valueOf(conferenceStatusToString)
                : conferenceStatus;
    }

    public ConferenceUser setConferenceStatus(ConferenceParticipantStatus conferenceStatus) {
        // Both fields are written together so the enum and the JSON string agree. A null argument
        // throws NullPointerException at toString. Returns this for chaining.
        this.conferenceStatus = conferenceStatus;
        this.conferenceStatusToString = conferenceStatus.toString();
        return this;
    }

    public UserProfile getProfile() {
        return profile;
    }

    public void setProfile(UserProfile profile) {
        this.profile = profile;
    }

    @Deprecated
    @DeprecatedSince("3.6")
    public String getStatus() {
        // Returns the string status, the same value as getConferenceStatusToString; the status
        // field is not read.
        return getConferenceStatusToString();
    }

    public void setStatus(String status) {
        // Only the string changes; if an enum status is already set, getConferenceStatus keeps
        // returning that enum.
        this.conferenceStatusToString = status;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setParticipantInfo(ParticipantInfo participantInfo) {
        this.participantInfo = participantInfo;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public ParticipantInfo getParticipantInfo() {
        return participantInfo;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public void setMuted(boolean muted) {
        this.isMuted = muted;
    }

    public String getConferenceStatusToString() {
        return conferenceStatusToString;
    }

    public void setConferenceStatusToString(String conferenceStatusToString) {
        // Same rule as setStatus: the enum field is left as it is.
        this.conferenceStatusToString = conferenceStatusToString;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public ConferenceUser setIsOwner(boolean isOwner) {
        // Returns this for chaining; setOwner sets the same field without returning anything.
        this.isOwner = isOwner;
        return this;
    }

    @Override
    public String toString() {
        // Prints only the participant info and the user id, labelled participantId.
        return "ConferenceUser{" +
                "participantInfo=" + participantInfo +
                ", participantId='" + userId + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (o instanceof ConferenceUser) {
            ConferenceUser user = (ConferenceUser) o;
            // Equal only when the other's user id is non-null and matches this one's; a null id on
            // the other side never matches.
            return null != user.getUserId() && user.getUserId().equals(getUserId());
        }
        // Any other type falls back to Object identity.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Hashes the same user id that equals compares, using 0 for a null id, so equal users hash
        // alike.
        return null == userId ? 0 : userId.hashCode();
    }

    public void updateIfNeeded(String name, String avatarUrl) {
        // Creates the info lazily; name and avatar are then overwritten on every call, and the
        // profile is not touched.
        if (null == participantInfo) {
            participantInfo = new ParticipantInfo();
        }
        participantInfo.setName(name);
        participantInfo.setAvatarUrl(avatarUrl);
    }
}
