/*
 * Jackson-mapped OWN_EXTERNAL_INVITATION event with no fields of its own; unknown JSON fields are
 * ignored, and getType returns the constant used as its type name.
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.OWN_EXTERNAL_INVITATION;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(OWN_EXTERNAL_INVITATION)
public class OwnExternalInvitationSentEvent extends Event {
    @Override
    public String getType() {
        return OWN_EXTERNAL_INVITATION;
    }
}
