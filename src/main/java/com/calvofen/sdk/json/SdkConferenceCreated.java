/*
 * Jackson-mapped SDK_CONFERENCE_CREATED event with no fields; unknown JSON fields are ignored, and
 * getType returns the constant used as its type name.
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.SDK_CONFERENCE_CREATED;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(SDK_CONFERENCE_CREATED)
public class SdkConferenceCreated extends Event {
    @Override
    public String getType() {
        return SDK_CONFERENCE_CREATED;
    }
}
