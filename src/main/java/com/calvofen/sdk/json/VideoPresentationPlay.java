/*
 * Jackson-mapped VIDEO_PRESENTATION_PLAY event carrying a key and a timestamp; other JSON fields
 * are ignored, and getType returns the type-name constant.
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.VIDEO_PRESENTATION_PLAY;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(VIDEO_PRESENTATION_PLAY)
public class VideoPresentationPlay extends Event {
    public String key;
    public long timestamp;

    @Override
    public String getType() {
        return VIDEO_PRESENTATION_PLAY;
    }
}
