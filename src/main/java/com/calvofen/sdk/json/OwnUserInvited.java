/*
 * Deprecated event parsed when "type" is "OwnUserInvitedEvent". It holds the conference details, a
 * user id and the guest list, and unknown JSON keys are skipped.
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.OWN_USER_INVITED;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.models.v1.ConferenceInfos;
import com.calvofen.sdk.models.v1.UserProfile;
import com.calvofen.sdk.utils.DeprecatedSince;

import java.util.List;

@DeprecatedSince("3.6")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(OWN_USER_INVITED)
@Deprecated
public class OwnUserInvited extends Event {

    /**
     * Read from the JSON key "conference", while the Java field is named conferenceInfos.
     */
    @JsonProperty("conference")
    public ConferenceInfos conferenceInfos;
    public String userId;
    public List<UserProfile> guests;

    public List<UserProfile> getGuests() {
        return guests;
    }

    @Override
    public String getType() {
        return OWN_USER_INVITED;
    }
}
