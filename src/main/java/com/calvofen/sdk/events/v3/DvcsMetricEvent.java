/*
 * Event read from JSON carrying one named metric and its numeric value for a user and conference;
 * getType repeats the JsonTypeName value.
 */
package com.calvofen.sdk.events.v3;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.json.Event;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("DvcsMetricEvent")
public class DvcsMetricEvent extends Event {

    @Override
    public String getType() {
        return "DvcsMetricEvent";
    }

    public String name;
    public String description;
    public double value;
    public String userId;
    public String conferenceId;

}
