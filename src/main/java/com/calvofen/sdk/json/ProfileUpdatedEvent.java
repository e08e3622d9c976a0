/*
 * Jackson-mapped CONTACT_PROFILE_UPDATED event with no fields; unknown JSON fields are ignored,
 * and getType returns the constant used as its type name.
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.CONTACT_PROFILE_UPDATED;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(CONTACT_PROFILE_UPDATED)
public class ProfileUpdatedEvent extends Event {
    @Override
    public String getType() {
        return CONTACT_PROFILE_UPDATED;
    }
}
