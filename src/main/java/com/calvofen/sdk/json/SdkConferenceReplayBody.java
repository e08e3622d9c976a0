/*
 * Request body holding a replay offset and a conference type. The public constructor sets only the
 * offset, leaving conferenceType null, and the private one is for Jackson.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SdkConferenceReplayBody {
    public long offset;
    public String conferenceType;

    private SdkConferenceReplayBody() {

    }

    public SdkConferenceReplayBody(long offset) {
        this.offset = offset;
    }
}
