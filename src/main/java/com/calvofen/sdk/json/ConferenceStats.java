/*
 * Jackson-mapped CONFERENCE_STATS event that keeps only conference_id and ignores other JSON
 * fields; getType returns the constant used as its type name.
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.CONFERENCE_STATS;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(CONFERENCE_STATS)
public class ConferenceStats extends Event {
    /**
     * Read by Jackson and by Gson, both through the field.
     */
    public String conference_id;

    /**
     * Named after the underscored field, so bean-style readers see the same property name as the
     * field.
     */
    public String getConference_id() {
        return conference_id;
    }

    @Override
    public String getType() {
        return CONFERENCE_STATS;
    }
}
