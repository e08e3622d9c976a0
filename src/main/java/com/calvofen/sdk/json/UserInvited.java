/*
 * Maps a deprecated UserInvited event from JSON, carrying the invited participant profiles and the
 * conference details; unknown fields are ignored and getType returns the same name that Jackson
 * uses as the type id.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.models.v1.ConferenceInfos;
import com.calvofen.sdk.models.v1.UserProfile;
import com.calvofen.sdk.utils.DeprecatedSince;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("UserInvited")
@DeprecatedSince("3.6")
@Deprecated
public class UserInvited extends Event {
    public List<UserProfile> participants;

    @JsonProperty("conference")
    public ConferenceInfos conferenceInfos;

    @Override
    public String getType() {
        return "UserInvited";
    }
}
