/*
 * Jackson-mapped CONFERENCE_MESSAGE_RECEIVED event holding the sender's userId, the conferenceId
 * and the message text; other JSON fields are skipped, and getType returns the type-name constant.
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.CONFERENCE_MESSAGE_RECEIVED;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(CONFERENCE_MESSAGE_RECEIVED)
public class ConferenceMessageReceived extends Event {
    public String userId;
    public String conferenceId;
    public String message;

    @Override
    public String getType() {
        return CONFERENCE_MESSAGE_RECEIVED;
    }
}
