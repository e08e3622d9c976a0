/*
 * Jackson-mapped USER_LOG_OUT event with no fields; unknown JSON fields are ignored, and getType
 * returns the type-name constant.
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.USER_LOG_OUT;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(USER_LOG_OUT)
public class UserLogoutEvent extends Event {
    @Override
    public String getType() {
        return USER_LOG_OUT;
    }
}
