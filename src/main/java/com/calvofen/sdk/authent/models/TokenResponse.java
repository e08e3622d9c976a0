/*
 * Jackson model of the token reply. Unknown fields are ignored, expires_in stays 0 when absent,
 * and toString prints only the access token.
 */
package com.calvofen.sdk.authent.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenResponse {

    @JsonProperty("access_token")
    public String access_token;

    @JsonProperty("expires_in")
    public int expires_in = 0;

    public TokenResponse() {
    }

    public TokenResponse(String value) {
        this();
        this.access_token = value;
    }

    @Override
    public String toString() {
        return "{access_token := " + access_token + "}";
    }
}
