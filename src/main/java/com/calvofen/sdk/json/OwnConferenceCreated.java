/*
 * Jackson-mapped OWN_CONFERENCE_CREATED event with no fields; unknown JSON fields are ignored, and
 * getType returns the constant used as its type name.
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.OWN_CONFERENCE_CREATED;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(OWN_CONFERENCE_CREATED)
public class OwnConferenceCreated extends Event {
    @Override
    public String getType() {
        return OWN_CONFERENCE_CREATED;
    }
}
