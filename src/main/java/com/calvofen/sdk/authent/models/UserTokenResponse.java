/*
 * Jackson model of the identify reply, mapping user_id, wsUri, user_token and jwt_user_token onto
 * private fields with plain getters and setters; unknown fields are ignored.
 */
package com.calvofen.sdk.authent.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.calvofen.sdk.utils.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserTokenResponse {

    @JsonProperty("user_id")
    private String id;

    @JsonProperty("wsUri")
    private String socketUrl;

    @JsonProperty("user_token")
    private String userToken;

    @JsonProperty("jwt_user_token")
    private String jwtUserToken;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSocketUrl() {
        return socketUrl;
    }

    public void setSocketUrl(String socketUrl) {
        this.socketUrl = socketUrl;
    }

    /**
     * Never returns null: a missing token becomes an empty string and every double-quote character
     * is stripped, so a stored "\"abc\"" comes back as abc.
     */
    public String getUserToken() {
        if (null == userToken) return "";
        return userToken.replaceAll("\"", "");
    }

    public String getJwtUserToken() {
        return jwtUserToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setJwtUserToken(String jwtUserToken) {
        this.jwtUserToken = jwtUserToken;
    }

    /**
     * Prints the raw userToken rather than the cleaned getter value, labels jwtUserToken as
     * user_token, and shows the socket URL only as the negated StringUtils.isEmpty result.
     */
    @Override
    public String toString() {
        return "{" +
                "\nuserToken := " + userToken +
                "\nuser_token := " + jwtUserToken +
                "\nuser_id := " + id +
                "\nwsUri ?:= " + !StringUtils.isEmpty(getSocketUrl()) +
                "\n}";
    }
}
