/*
 * Jackson-mapped PEER_CONNECTION_UPDATED event with no fields; unknown JSON fields are ignored,
 * and getType returns the constant used as its type name.
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.PEER_CONNECTION_UPDATED;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(PEER_CONNECTION_UPDATED)
public class PeerConnectionStatusUpdated extends Event {
    @Override
    public String getType() {
        return PEER_CONNECTION_UPDATED;
    }
}
