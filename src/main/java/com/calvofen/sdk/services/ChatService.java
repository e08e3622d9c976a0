/*
 * Carries chat messages between the event bus and the command channel. An incoming MessageReceived
 * event is decoded into an InternalChatMessage, matched to a conference participant by owner id
 * and posted again as a ChatMessageEvent on the default EventBus. An outgoing message is wrapped
 * with a sender built from the current session, serialized to JSON and sent to the conference
 * through CommandService.send. The constructor registers this service on the event bus so that
 * onEvent receives messages.
 */
package com.calvofen.sdk.services;

import androidx.annotation.NonNull;

import com.calvofen.CalvofenSDK;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.sdk.MessageReceived;
import com.calvofen.sdk.factories.EventsFactory;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.v2.ChatMessage;
import com.calvofen.sdk.services.chat.ChatMessageEvent;
import com.calvofen.sdk.services.chat.InternalChatMessage;
import com.calvofen.sdk.utils.Opt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChatService extends AbstractCalvofenService {

    public ChatService(@NonNull SdkEnvironmentHolder sdkEnvironmentHolder) {
        super(sdkEnvironmentHolder);
        registerEventBus();
    }

    @Subscribe
    public void onEvent(MessageReceived messageReceived) {
        // A message that cannot be mapped gives null and is dropped by the check below.
        InternalChatMessage object = EventsFactory.mapping(messageReceived.message, InternalChatMessage.class);

        ConferenceService conferenceService = CalvofenSDK.conference();
        if (null != conferenceService && null != object) {
            // The lookup result is passed on unchanged, even when no participant matches ownerId.
            Participant participant = conferenceService.findParticipantById(object.ownerId);
            // The event is posted on EventBus.getDefault(), so listeners must be registered on the
            // default bus.
            EventBus.getDefault().post(new ChatMessageEvent(participant, new ChatMessage(object)));
        }
    }

    /**
     * Send a message
     * {@link CommandService#send}
     *
     * @param message The message
     * @param conference The conference
     * @return An async call
     */
    @NonNull
    public Promise<Boolean> sendMessage(@NonNull Conference conference, @NonNull ChatMessage message) {
        // Both the session and command services are required; if either is missing, the promise is
        // rejected as not initialized.
        SessionService session = Opt.of(getSDKService(SessionService.class)).orNull();
        CommandService command = Opt.of(getSDKService(CommandService.class)).orNull();
        if (null != session && null != command) {

            String userId = session.getParticipantId();
            ParticipantInfo participantInfo = session.getParticipantInfo();

            // The sender participant is null when ConferenceService or its participant factory is
            // unavailable.
            Participant participant = Opt.of(getSDKService(ConferenceService.class))
                    .then(ConferenceService::getParticipantFactory)
                    .then(it -> it.createParticipant(userId, participantInfo)).orNull();

            // "Chat_Message" is the message type carried inside the payload. If serialization
            // returns null, the promise is rejected with "Invalid results".
            String payload = EventsFactory.getJson(new InternalChatMessage("Chat_Message", participant, message));
            if (null != payload) {
                return command.send(conference.getId(), payload);
            }

            return Promise.reject(new IllegalStateException("Invalid results"));
        }
        return Promise.reject(new IllegalStateException("The sdk is not initialized"));
    }
}
