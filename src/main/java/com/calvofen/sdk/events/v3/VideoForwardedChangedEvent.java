/*
 * Event read from JSON listing the ids whose video is forwarded in a conference, under the type
 * name VideoForwardedChanged, which getType also returns.
 */
package com.calvofen.sdk.events.v3;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.json.Event;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("VideoForwardedChanged")
public class VideoForwardedChangedEvent extends Event {

    public ArrayList<String> videoForwardedId;
    public String conferenceId;

    @Override
    public String getType() {
        return "VideoForwardedChanged";
    }
}
