/*
 * Jackson-mapped RECORDING_STATUS_UPDATE event naming the conference, the participant and the new
 * recording status as a raw string; other JSON fields are dropped, and getType returns the
 * type-name constant.
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.RECORDING_STATUS_UPDATE;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(RECORDING_STATUS_UPDATE)
public class RecordingStatusUpdatedEvent extends Event {
    public String conferenceId;
    public String participantId;
    public String recordingStatus;

    @Override
    public String getType() {
        return RECORDING_STATUS_UPDATE;
    }
}
