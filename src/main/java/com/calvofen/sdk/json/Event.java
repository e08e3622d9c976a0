/*
 * Root of the polymorphic event model. Jackson reads the "type" property of an incoming JSON
 * object and builds the subclass whose @JsonSubTypes name equals it, taking the names from
 * EventNames. Concrete events override getType to return their own name, and EventsFactory.decode
 * logs that name after parsing. For example, {"type":"ParticipantKicked","userId":"u1"} becomes a
 * ParticipantKicked whose participantId is "u1".
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.*;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.calvofen.sdk.events.sdk.QualityIndicators;
import com.calvofen.sdk.events.success.SubscribedConferenceUpdatedEvent;
import com.calvofen.sdk.events.v3.DvcsMetricEvent;
import com.calvofen.sdk.events.v3.VideoForwardedChangedEvent;
import com.calvofen.sdk.events.websocket.InternalActiveSpeakerChangeEvent;
import com.calvofen.sdk.events.websocket.InternalInvitationReceivedEvent;
import com.calvofen.sdk.events.websocket.RenegociationEndedEvent;
import com.calvofen.sdk.services.notification.internal.WebSocketConferenceActiveParticipants;
import com.calvofen.sdk.services.notification.internal.WebSocketConferenceCreated;
import com.calvofen.sdk.services.notification.internal.WebSocketConferenceEnded;
import com.calvofen.sdk.services.notification.internal.WebSocketParticipantJoined;
import com.calvofen.sdk.services.notification.internal.WebSocketParticipantLeft;
import com.calvofen.sdk.services.notification.internal.WebsocketConferenceStatusNotificationEvent;

/**
 * Each entry pairs a wire name with a class. With Jackson's default settings, a "type" that
 * matches no entry fails the parse, and EventsFactory.decode turns that failure into null. Adding
 * an event kind takes a constant in EventNames, a subclass of Event and an entry here.
 */
@JsonSubTypes({
        // Subtypes from other packages, such as QualityIndicators and the WebSocket notification
        // classes, are registered here in the same way as those in this package. The registration
        // lives only on this base class.
        @JsonSubTypes.Type(name = OFFER_CREATED, value = OfferCreated.class),
        @JsonSubTypes.Type(name = QUALITY_UPDATED, value = QualityUpdated.class),
        @JsonSubTypes.Type(name = EventNames.QUALITY_INDICATORS, value = QualityIndicators.class),
        @JsonSubTypes.Type(name = CONFERENCE_MESSAGE_RECEIVED, value = ConferenceMessageReceived.class),
        @JsonSubTypes.Type(name = BROADCAST_EVENT, value = BroadcastEvent.class),
        @JsonSubTypes.Type(name = CONFERENCE_DESTROYED, value = ConferenceDestroyedPush.class),
        @JsonSubTypes.Type(name = PARTICIPANT_UPDATED, value = ParticipantUpdated.class),
        @JsonSubTypes.Type(name = OWN_CONFERENCE_CREATED, value = OwnConferenceCreated.class),
        @JsonSubTypes.Type(name = USER_LOG_OUT, value = UserLogoutEvent.class),
        @JsonSubTypes.Type(name = OWN_EXTERNAL_INVITATION, value = OwnExternalInvitationSentEvent.class),
        @JsonSubTypes.Type(name = CONTACT_PROFILE_UPDATED, value = ProfileUpdatedEvent.class),
        @JsonSubTypes.Type(name = OWN_CONTACT_REMOVED, value = OwnContactRemovedEvent.class),
        @JsonSubTypes.Type(name = FILE_DELETED, value = FileDeletedEvent.class),
        @JsonSubTypes.Type(name = FILE_ADDED, value = FileAddedEvent.class),
        @JsonSubTypes.Type(name = INVITATION_RECEIVED, value = InternalInvitationReceivedEvent.class),
        @JsonSubTypes.Type(name = TYPING_DETECTION, value = TypingDetection.class),
        @JsonSubTypes.Type(name = RECORDING_STATUS_UPDATE, value = RecordingStatusUpdatedEvent.class),
        @JsonSubTypes.Type(name = FILE_PRESENTATION_UPDATED, value = FilePresentationUpdated.class),
        @JsonSubTypes.Type(name = FILE_PRESENTATION_STARTED, value = FilePresentationStarted.class),
        @JsonSubTypes.Type(name = FILE_PRESENTATION_STOPPED, value = FilePresentationStopped.class),
        @JsonSubTypes.Type(name = OWN_USER_INVITED, value = OwnUserInvited.class),
        @JsonSubTypes.Type(name = USER_INVITED, value = UserInvited.class),
        @JsonSubTypes.Type(name = UPDATE_TOKEN, value = UpdateTokenEvent.class),
        @JsonSubTypes.Type(name = CONFERENCE_ENDED, value = ConferenceEnded.class),
        @JsonSubTypes.Type(name = PARTICIPANT_SWITCH, value = ParticipantSwitched.class),
        @JsonSubTypes.Type(name = PARTICIPANT_ADDED, value = ParticipantAdded.class),
        @JsonSubTypes.Type(name = PARTICIPANT_KICKED, value = ParticipantKicked.class),
        @JsonSubTypes.Type(name = OWN_USER_SWITCH, value = OwnConferenceParticipantSwitch.class),
        @JsonSubTypes.Type(name = FILE_CONVERTED, value = FileConverted.class),
        
        @JsonSubTypes.Type(name = EventNames.PEER_CONNECTION_UPDATED, value = PeerConnectionStatusUpdated.class),
        
        @JsonSubTypes.Type(name = SDK_CONFERENCE_CREATED, value = SdkConferenceCreated.class),
        @JsonSubTypes.Type(name = SDK_CONFERENCE_ENDED, value = SdkConferenceEnded.class),
        
        @JsonSubTypes.Type(name = CONFERENCE_STATS, value = ConferenceStats.class),
        
        @JsonSubTypes.Type(name = CONFERENCE_UPDATED_NOTIFICATION, value = WebsocketConferenceStatusNotificationEvent.class),
        @JsonSubTypes.Type(name = CONFERENCE_UPDATED, value = SubscribedConferenceUpdatedEvent.class),
        @JsonSubTypes.Type(name = RENEGOCIATION_ENDED, value = RenegociationEndedEvent.class),
        
        @JsonSubTypes.Type(name = VIDEO_PRESENTATION_STARTED, value = VideoPresentationStarted.class),
        @JsonSubTypes.Type(name = VIDEO_PRESENTATION_STOPPED, value = VideoPresentationStopped.class),
        @JsonSubTypes.Type(name = VIDEO_PRESENTATION_PLAY, value = VideoPresentationPlay.class),
        @JsonSubTypes.Type(name = VIDEO_PRESENTATION_PAUSED, value = VideoPresentationPaused.class),
        @JsonSubTypes.Type(name = VIDEO_PRESENTATION_SEEK, value = VideoPresentationSeek.class),

        @JsonSubTypes.Type(name = CONFERENCE_ENDED_NOTIFICATION, value = WebSocketConferenceEnded.class),
        @JsonSubTypes.Type(name = CONFERENCE_CREATED_NOTIFICATION, value = WebSocketConferenceCreated.class),

        @JsonSubTypes.Type(name = PARTICIPANT_JOINED_NOTIFICATION, value = WebSocketParticipantJoined.class),
        @JsonSubTypes.Type(name = PARTICIPANT_LEFT_NOTIFICATION, value = WebSocketParticipantLeft.class),
        @JsonSubTypes.Type(name = ACTIVE_PARTICIPANTS, value = WebSocketConferenceActiveParticipants.class),

        @JsonSubTypes.Type(name = ACTIVE_SPEAKER_CHANGE_EVENT, value = InternalActiveSpeakerChangeEvent.class),
        @JsonSubTypes.Type(name = DVCS_METRIC_EVENT, value = DvcsMetricEvent.class),
        @JsonSubTypes.Type(name = VFS_CHANGED_EVENT, value = VideoForwardedChangedEvent.class),
        
        
})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public abstract class Event implements InterfaceEvent {
    // Static, so it is not part of the JSON form of any event.
    @JsonIgnore
    public static final String TAG = "Event";

    // ParticipantUpdated, for one, returns PARTICIPANT_UPDATED, which is "ParticipantUpdated", the
    // same name its entry above uses. @JsonIgnore keeps the getter out of the JSON, so the type
    // annotation alone reads and writes "type".
    @Override
    @JsonIgnore
    public abstract String getType();
}
