/*
 * Jackson-mapped FILE_CONVERTED event with no fields; unknown JSON fields are ignored, and getType
 * returns the constant that names the type.
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.FILE_CONVERTED;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(FILE_CONVERTED)
public class FileConverted extends Event {
    @Override
    public String getType() {
        return FILE_CONVERTED;
    }
}
