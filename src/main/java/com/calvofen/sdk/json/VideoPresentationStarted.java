/*
 * Jackson-mapped VIDEO_PRESENTATION_STARTED event carrying a key, a url, the presenting
 * participantId and a timestamp; other JSON fields are ignored, and getType returns the type-name
 * constant.
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.VIDEO_PRESENTATION_STARTED;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(VIDEO_PRESENTATION_STARTED)
public class VideoPresentationStarted extends Event {
    public String key;
    public String url;
    public String participantId;
    public long timestamp;

    @Override
    public String getType() {
        return VIDEO_PRESENTATION_STARTED;
    }
}
