/*
 * Routes WebSocket activity onto the default EventBus: state changes are posted as they are, error
 * payloads become SocketErrorEvent, and text payloads are decoded by EventsFactory and then
 * handled by their type name. Most decoded events are posted unchanged. Broadcasts and conference
 * messages are decoded a second time from their inner message, and ConferenceStats is parsed again
 * from the raw JSON. File and video presentation events go to their SDK services and post nothing.
 * Any exception while handling a payload is caught and printed, so callers of dispatch never see
 * it.
 */
package com.calvofen.sdk.services;

import com.google.gson.Gson;
import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.events.BaseEvent;
import com.calvofen.sdk.events.error.SocketErrorEvent;
import com.calvofen.sdk.events.sdk.MessageReceived;
import com.calvofen.sdk.events.sdk.MessageReceivedInWrongConference;
import com.calvofen.sdk.events.sdk.SocketStateChangeEvent;
import com.calvofen.sdk.factories.EventsFactory;
import com.calvofen.sdk.json.BroadcastEvent;
import com.calvofen.sdk.json.ConferenceMessageReceived;
import com.calvofen.sdk.json.ConferenceStats;
import com.calvofen.sdk.json.Event;
import com.calvofen.sdk.json.FileConverted;
import com.calvofen.sdk.json.FilePresentationStarted;
import com.calvofen.sdk.json.FilePresentationStopped;
import com.calvofen.sdk.json.FilePresentationUpdated;
import com.calvofen.sdk.json.InterfaceEvent;
import com.calvofen.sdk.json.VideoPresentationPaused;
import com.calvofen.sdk.json.VideoPresentationPlay;
import com.calvofen.sdk.json.VideoPresentationSeek;
import com.calvofen.sdk.json.VideoPresentationStarted;
import com.calvofen.sdk.json.VideoPresentationStopped;
import com.calvofen.sdk.logger.CalvofenLogger;
import com.calvofen.sdk.services.authenticate.WebSocketState;
import com.calvofen.sdk.utils.Opt;

import org.greenrobot.eventbus.EventBus;

public class CalvofenDispatcher {
   private static final CalvofenLogger Logger = new CalvofenLogger(CalvofenDispatcher.class.getSimpleName());
   /**
    * Every static dispatch path posts to this one bus, so only subscribers registered on
    * EventBus.getDefault() receive these events.
    */
   private static EventBus eventBus = EventBus.getDefault();

   public static void dispatch(WebSocketState type) {
      eventBus.post(new SocketStateChangeEvent(type));
   }

   /**
    * The event name picks the handler, and a null result means the payload was consumed
    * internally. An unknown name, an unknown decoded type or a failed cast throws into the catch
    * below and is only printed, so later payloads are still dispatched.
    */
   public static void dispatch(String event, String message) {
      Logger.d("dispatch: " + event + " := " + message);

      try {
         final InterfaceEvent iface;
         switch (event) {
            case "SOCKET_ERROR":
               iface = handleError(message);
               break;
            case "SOCKET_TEXT":
               iface = handleMessage(message);
               break;
            default:
               throw new IllegalStateException("Unknown event type");
         }

         if (null != iface) {
            eventBus.post(iface);
         } else {
            Logger.d("dispatch: event internally managed");
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private static BaseEvent handleError(String message) {
      return new SocketErrorEvent(message);
   }

   private static InterfaceEvent handleMessage(String message) {
      // The type is read through Opt so that a null decode gives a null type instead of a
      // NullPointerException; if either is null the payload is dropped without posting.
      final Event event = EventsFactory.decode(message);
      String type = Opt.of(event).then(e -> event.getType()).orNull();

      if (null == event || null == type) return null;

      final InterfaceEvent iface;
      switch (type) {
         //events posted as they were decoded
         case "RenegociationEnded":
         case "ParticipantUpdated":
         case "DvcsMetricEvent":
         case "ProfileUpdatedEvent":
         case "FileDeletedEvent":
         case "OfferCreated":
         case "RecordingStatusUpdated":
         case "ConferenceEndedEvent":
         case "ConferenceEndedNotification":
         case "ConferenceCreatedNotification":
         case "ActiveSpeakerChangeEvent":
         case "InvitationReceivedEvent":
         case "OwnUserInvitedEvent":
         case "OwnContactRemovedEvent":
         case "OwnConferenceCreatedEvent":
         case "OwnExternalInvitationsSentEvent":
         case "UserInvited":
         case "ParticipantAdded":
         case "QualityIndicators":
         case "QualityUpdated":
         case "ContactsAddedEvent":
         case "ConferenceDestroyedPush":
         case "ParticipantLeftNotification":
         case "ParticipantKicked":
         case "OwnParticipantSwitched":
         case "ParticipantSwitched":
         case "WhisperInvitationReceivedEvent":
         case "ParticipantJoinedNotification":
         case "ActiveParticipants":
         case "PeerConnectionStatusUpdatedEvent":
         case "ConferenceStatusNotification":
         case "ConferenceStatusUpdated":
         case "FileSharedEvent":
         case "VideoForwardedChanged":
         case "WhisperAcceptedEvent":
         case "WhisperDeclinedEvent":
         case "WhisperLeftEvent":
         case "UpdateToken":
            // These types are posted exactly as EventsFactory decoded them.
            iface = event;
            break;

         case "BroadcastEvent":
            // The cast relies on EventsFactory producing a BroadcastEvent for this type name; a
            // mismatch throws ClassCastException, which dispatch catches.
            iface = handleBroadcast((BroadcastEvent) event);
            break;

         case "ConferenceMessageReceived":
            iface = handleConferenceMessage((ConferenceMessageReceived) event);
            break;

         case "ConferenceStats":
            // The raw message text is parsed again with Gson into ConferenceStats, so the object
            // posted is not the one EventsFactory decoded.
            iface = new Gson().fromJson(message, ConferenceStats.class);
            break;

         case "FileConvertedEvent":
         case "FilePresentationStarted":
         case "FilePresentationStopped":
         case "FilePresentationUpdated":
            // Presentation events are applied to their service and yield null, so dispatch logs
            // "event internally managed" instead of posting.
            handleFilePresentation(event);
            iface = null;
            break;

         case "VideoPresentationPause":
         case "VideoPresentationStarted":
         case "VideoPresentationStopped":
         case "VideoPresentationPlay":
         case "VideoPresentationSeek":
            handleVideoPresentation(event);
            iface = null;
            break;

         default:
            // An unlisted type throws here and ends up printed by the catch in dispatch.
            throw new IllegalStateException("Unknown type of event");
      }

      return iface;
   }

   /**
    * valid is true only when a current conference id exists and equals the message's conferenceId.
    * For example, with current conference "A" and a plain-text message for "B", decoding returns
    * null and valid is false, so control falls through to MessageReceivedInWrongConference. With
    * no current conference, every message that is not a video presentation command takes that
    * path.
    */
   private static InterfaceEvent handleConferenceMessage(ConferenceMessageReceived event) {
      String conference = CalvofenSDK.conference().getConferenceId();
      boolean valid = false;
      if (null != conference)
         valid = conference.equals(event.conferenceId);

      // The inner message is decoded as its own event so that video presentation commands carried
      // inside chat messages can be recognised.
      Event decodedEvent = EventsFactory.decode(event.message);

      if (null == decodedEvent) {
         if (valid) {
            //the message was not decoded
            return new MessageReceived(event.userId, event.conferenceId, event.message);
         }

      } else {
         // String.valueOf turns a null type into "null" instead of throwing, and that case goes to
         // the default branch.
         switch (String.valueOf(decodedEvent.getType())) {
            case "VideoPresentationPause":
            case "VideoPresentationStarted":
            case "VideoPresentationStopped":
            case "VideoPresentationPlay":
            case "VideoPresentationSeek":
               // Video commands are applied whether or not the conference matches, and nothing is
               // posted for them.
               handleVideoPresentation(decodedEvent);
               return null;

            default:
               if (valid) {
                  return new MessageReceived(event.userId, event.conferenceId, event.message);
               }
         }
      }

      return new MessageReceivedInWrongConference(event.userId, event.conferenceId, event.message);
   }

   /**
    * Each type name maps to its matching event class for the cast; a type not listed here does
    * nothing.
    */
   private static void handleFilePresentation(Event event) {
      final FilePresentationService service = CalvofenSDK.filePresentation();

      switch (event.getType()) {
         case "FilePresentationUpdated":
            service.onInternalServiceEvent((FilePresentationUpdated) event);
            break;

         case "FileConvertedEvent":
            service.onInternalServiceEvent((FileConverted) event);
            break;

         case "FilePresentationStarted":
            service.onInternalServiceEvent((FilePresentationStarted) event);
            break;

         case "FilePresentationStopped":
            service.onInternalServiceEvent((FilePresentationStopped) event);
            break;
      }
   }

   private static void handleVideoPresentation(Event event) {
      final VideoPresentationService service = CalvofenSDK.videoPresentation();

      switch (event.getType()) {
         // The wire name "VideoPresentationPause" maps to the VideoPresentationPaused class.
         case "VideoPresentationPause":
            service.onInternalServiceEvent((VideoPresentationPaused) event);
            break;
         case "VideoPresentationStarted":
            service.onInternalServiceEvent((VideoPresentationStarted) event);
            break;
         case "VideoPresentationStopped":
            service.onInternalServiceEvent((VideoPresentationStopped) event);
            break;
         case "VideoPresentationPlay":
            service.onInternalServiceEvent((VideoPresentationPlay) event);
            break;
         case "VideoPresentationSeek":
            service.onInternalServiceEvent((VideoPresentationSeek) event);
            break;
      }
   }

   private static InterfaceEvent handleBroadcast(BroadcastEvent broadcast) {
      // Only a decoded TypingDetection is posted; any other inner type throws and is printed by
      // dispatch.
      Event event = EventsFactory.decode(broadcast.message);
      switch (event.getType()) {
         case "TypingDetection":
            return event;

         default:
            throw new IllegalStateException("Unknown broadcast type event");
      }
   }
}
