/*
 * Jackson-mapped FILE_PRESENTATION_STOPPED event with no fields of its own; unknown JSON fields
 * are ignored, and getType returns the type-name constant.
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.FILE_PRESENTATION_STOPPED;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(FILE_PRESENTATION_STOPPED)
public class FilePresentationStopped extends Event {
    @Override
    public String getType() {
        return FILE_PRESENTATION_STOPPED;
    }
}
