/*
 * Adds only Jackson mapping to SubscribedConferenceUpdatedEvent: unknown fields are ignored, and
 * the CONFERENCE_UPDATED_NOTIFICATION name selects this class and is also what getType returns.
 */
package com.calvofen.sdk.services.notification.internal;

import static com.calvofen.sdk.json.EventNames.CONFERENCE_UPDATED_NOTIFICATION;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.events.success.SubscribedConferenceUpdatedEvent;


@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(CONFERENCE_UPDATED_NOTIFICATION)
public class WebsocketConferenceStatusNotificationEvent extends SubscribedConferenceUpdatedEvent {
    @Override
    public String getType() {
        return CONFERENCE_UPDATED_NOTIFICATION;
    }
}
