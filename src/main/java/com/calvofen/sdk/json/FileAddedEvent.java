/*
 * Jackson-mapped FILE_ADDED event with no fields; unknown JSON fields are ignored, and getType
 * returns the type-name constant.
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.FILE_ADDED;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(FILE_ADDED)
public class FileAddedEvent extends Event {
    @Override
    public String getType() {
        return FILE_ADDED;
    }
}
