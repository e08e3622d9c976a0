/*
 * Jackson-mapped FILE_DELETED event with no fields; unknown JSON fields are ignored, and getType
 * returns the type-name constant.
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.FILE_DELETED;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(FILE_DELETED)
public class FileDeletedEvent extends Event {
    @Override
    public String getType() {
        return FILE_DELETED;
    }
}
