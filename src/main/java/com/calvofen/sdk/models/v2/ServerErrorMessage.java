/*
 * Holds a server error as a reason, a code and a description, read from snake_case JSON keys with
 * unknown keys ignored. The no-argument constructor presets empty strings and code -1. equals
 * compares all three values, and hashCode folds the same three together with factor 31, so equal
 * messages hash alike.
 */
package com.calvofen.sdk.models.v2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerErrorMessage implements Serializable {

    @JsonProperty("error_reason")
    public final String errorReason;

    @JsonProperty("error_code")
    public final int errorCode;

    @JsonProperty("error_description")
    public final String errorDescription;

    public ServerErrorMessage() {
        this.errorReason = "";
        this.errorCode = -1;
        this.errorDescription = "";
    }

    @Override
    public String toString() {
        return "ServerErrorMessage{" +
                "errorReason='" + errorReason + '\'' +
                ", errorCode=" + errorCode +
                ", errorDescription='" + errorDescription + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServerErrorMessage)) return false;

        ServerErrorMessage that = (ServerErrorMessage) o;

        // Relies on reason and description being non-null, as the constructor presets them; a null
        // here would throw NullPointerException.
        if (!errorReason.equals(that.errorReason)) return false;
        if (errorCode != that.errorCode) return false;
        return errorDescription.equals(that.errorDescription);
    }

    @Override
    public int hashCode() {
        int result = 31 + errorReason.hashCode();
        result = 31 * result + errorCode;
        result = 31 * result + errorDescription.hashCode();
        return result;
    }
}
