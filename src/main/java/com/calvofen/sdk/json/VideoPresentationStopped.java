/*
 * Jackson-mapped VIDEO_PRESENTATION_STOPPED event carrying only the key; other JSON fields are
 * ignored, and getType returns the constant used as its type name.
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.VIDEO_PRESENTATION_STOPPED;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(VIDEO_PRESENTATION_STOPPED)
public class VideoPresentationStopped extends Event {
    public String key;

    @Override
    public String getType() {
        return VIDEO_PRESENTATION_STOPPED;
    }
}
