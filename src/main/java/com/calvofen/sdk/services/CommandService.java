package com.calvofen.sdk.services;

import androidx.annotation.NonNull;

import com.calvofen.CalvofenSDK;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.network.endpoints.IRestApiMessaging;
import com.calvofen.sdk.services.conference.promises.SendBroadcastMessagePromise;

/**
 * A Primary class to send text message into a conference
 */

public class CommandService extends AbstractCalvofenService
{
    public CommandService(@NonNull SdkEnvironmentHolder environmentHolder) {
        super(environmentHolder);
    }

    /**
     * Send a message to a conference.
     *
     * @param conferenceId The conference uid
     * @param commandMessage The message to send
     * @return A promise resolving once the message has been sent
     */
    @NonNull
    public Promise<Boolean> send(String conferenceId, String commandMessage) {
        // The conference service is taken from the global SDK and dereferenced directly, so it
        // must exist before sending. The conference id is used both for the lookup and as the
        // target.
        return new SendBroadcastMessagePromise(
                CalvofenSDK.conference(),
                CalvofenSDK.mediaDevice(),
                getWebService(IRestApiMessaging.class),
                CalvofenSDK.conference().getConferenceInformation(conferenceId),
                getEventBus(),
                conferenceId,
                commandMessage).createPromise();
    }
}
