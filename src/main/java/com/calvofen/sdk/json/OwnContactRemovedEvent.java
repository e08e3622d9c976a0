/*
 * Jackson-mapped OWN_CONTACT_REMOVED event with no fields; unknown JSON fields are ignored, and
 * getType returns the constant used as its type name.
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.OWN_CONTACT_REMOVED;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(OWN_CONTACT_REMOVED)
public class OwnContactRemovedEvent extends Event {
    @Override
    public String getType() {
        return OWN_CONTACT_REMOVED;
    }
}
