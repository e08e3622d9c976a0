/*
 * Holds the string values of the "type" field that identify each event kind. Event's @JsonSubTypes
 * uses these names to choose a subclass when reading, and each shown subclass's getType returns
 * the same constant. A value changed here therefore changes what both sides match. Some constants
 * appear in no @JsonSubTypes entry of Event.
 */
package com.calvofen.sdk.json;

public class EventNames {
    public final static String PARTICIPANT_UPDATED = "ParticipantUpdated";

    public static final String CONFERENCE_UPDATED = "ConferenceStatusUpdated";
    public static final String CONFERENCE_UPDATED_NOTIFICATION = "ConferenceStatusNotification"; //WebsocketConferenceStatusNotificationEvent
    public static final String RENEGOCIATION_ENDED = "RenegociationEnded";

    public final static String LOGIN = "Login";
    public final static String ACTIVE_PARTICIPANTS = "ActiveParticipants";

    public final static String BROADCAST_EVENT = "BroadcastEvent";
    public final static String CONFERENCE_CREATED_NOTIFICATION = "ConferenceCreatedNotification";
    public final static String UPDATE_PRESENCE = "UpdatePresence";
    /**
     * The same string that InvitationReceivedEvent.getType returns, while Event maps it to
     * InternalInvitationReceivedEvent when parsing.
     */
    public final static String INVITATION_RECEIVED = "InvitationReceivedEvent";
    public final static String USER_INVITED = "UserInvited";
    public final static String OWN_USER_INVITED = "OwnUserInvitedEvent";
    public final static String DVCS_METRIC_EVENT = "DvcsMetricEvent";

    /**
     * The wire value is plural ("Invitations") though the constant name is singular. The string is
     * what the incoming "type" must equal.
     */
    public final static String OWN_EXTERNAL_INVITATION = "OwnExternalInvitationsSentEvent";

    /**
     * When received under this name, CONTACT_PROFILE_UPDATED resolves to ProfileUpdatedEvent.
     */
    public final static String CONTACT_PROFILE_UPDATED = "ProfileUpdatedEvent";

    public final static String ERROR_EVENT = "ErrorEvent";
    public final static String CONTACT_ADDED = "ContactsAddedEvent";

    public final static String OWN_CONTACT_REMOVED = "OwnContactRemovedEvent";
    public final static String CONFERENCE_MESSAGE_RECEIVED = "ConferenceMessageReceived";
    public final static String FILE_DELETED = "FileDeletedEvent";
    /**
     * FILE_ADDED carries the wire name "FileSharedEvent", and Event maps that name to
     * FileAddedEvent.
     */
    public final static String FILE_ADDED = "FileSharedEvent";
    public final static String FILE_CONVERTED = "FileConvertedEvent";
    public final static String USER_LOG_OUT = "UserLogoutEvent";

    public static final String CONFERENCE_DESTROYED = "ConferenceDestroyedPush";

    public static final String QUALITY_UPDATED = "QualityUpdated";
    public static final String QUALITY_INDICATORS = "QualityIndicators";
    public static final String ACTIVE_SPEAKER_CHANGE_EVENT = "ActiveSpeakerChangeEvent";
    /**
     * VFS_CHANGED_EVENT matches "VideoForwardedChanged", which Event maps to
     * VideoForwardedChangedEvent.
     */
    public static final String VFS_CHANGED_EVENT = "VideoForwardedChanged";

    public static final String OWN_CONFERENCE_CREATED = "OwnConferenceCreatedEvent";
    public static final String TYPING_DETECTION = "TypingDetection";
    public static final String RECORDING_STATUS_UPDATE = "RecordingStatusUpdated";

    public final static String FILE_PRESENTATION_UPDATED = "FilePresentationUpdated";
    public final static String FILE_PRESENTATION_STARTED = "FilePresentationStarted";
    public final static String FILE_PRESENTATION_STOPPED = "FilePresentationStopped";
    
    public final static String VIDEO_PRESENTATION_STARTED = "VideoPresentationStarted";
    public final static String VIDEO_PRESENTATION_STOPPED = "VideoPresentationStopped";
    public final static String VIDEO_PRESENTATION_PLAY = "VideoPresentationPlay";
    /**
     * The value ends in "Pause", not "Paused" as the constant name does. Event maps it to
     * VideoPresentationPaused.
     */
    public final static String VIDEO_PRESENTATION_PAUSED = "VideoPresentationPause";
    public final static String VIDEO_PRESENTATION_SEEK = "VideoPresentationSeek";

    public final static String CONFERENCE_ENDED = "ConferenceEndedEvent";
    public final static String CONFERENCE_ENDED_NOTIFICATION = "ConferenceEndedNotification";

    public final static String WHISPER_INVITATION_RECEIVED = "WhisperInvitationReceivedEvent";
    public final static String WHISPER_INVITATION_DECLINED = "WhisperDeclinedEvent";
    public final static String WHISPER_INVITATION_ACCEPTED = "WhisperAcceptedEvent";
    public final static String WHISPER_LEFT = "WhisperLeftEvent";

    public final static String UPDATE_TOKEN = "UpdateToken";
    public final static String PARTICIPANT_SWITCH = "ParticipantSwitched";
    /**
     * OWN_USER_SWITCH maps "OwnParticipantSwitched" to OwnConferenceParticipantSwitch.
     */
    public final static String OWN_USER_SWITCH = "OwnParticipantSwitched";
    public final static String PARTICIPANT_ADDED = "ParticipantAdded";
    public final static String PARTICIPANT_KICKED = "ParticipantKicked";

    public final static String OFFER_CREATED = "OfferCreated";
    /**
     * The value ends in "Event", while the class it selects, PeerConnectionStatusUpdated, does
     * not.
     */
    public final static String PEER_CONNECTION_UPDATED = "PeerConnectionStatusUpdatedEvent";

    
    /**
     * Both SDK conference names are in Event's subtype list, mapped to SdkConferenceCreated and
     * SdkConferenceEnded.
     */
    public final static String SDK_CONFERENCE_CREATED = "SdkConferenceCreated";
    public final static String SDK_CONFERENCE_ENDED = "SdkConferenceEnded";
    
    public final static String CONFERENCE_STATS = "ConferenceStats";

    public final static String PARTICIPANT_JOINED_NOTIFICATION = "ParticipantJoinedNotification";
    public final static String PARTICIPANT_LEFT_NOTIFICATION = "ParticipantLeftNotification";
}
