/*
 * Event chosen when "type" is "UpdateToken", carrying conference and user ids plus a nested
 * content object with an access token.
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.UPDATE_TOKEN;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(UPDATE_TOKEN)
public class UpdateTokenEvent extends Event {

    public Content content;
    public String conferenceId;
    public String conferenceAlias;
    public String userId;
    public String amu;

    @Override
    public String getType() {
        // The literal equals EventNames.UPDATE_TOKEN, the name Event maps to this class.
        return "UpdateToken";
    }

    /**
     * Unknown keys inside content are skipped as well, so only access_token is kept.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Content {
        public String access_token;
    }
}
