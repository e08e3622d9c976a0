/*
 * Holds the state of one conference: a fixed id and alias, a mutable voice flag, the participant
 * list and the recording information. Participants sit in a CopyOnWriteArrayList that
 * getParticipants exposes directly, so callers edit it in place, and each iteration sees a
 * snapshot. Recording state lives in a nested holder that starts at NOT_RECORDING.
 */
package com.calvofen.sdk.models;

import com.calvofen.sdk.models.v1.RecordingStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A conference the user takes part in: its ids, its participants and its recording.
 */
public class Conference {
    private final String id;
    private final String alias;
    private boolean dolbyVoice;
    private final List<Participant> participants = new CopyOnWriteArrayList<>();
    private final RecordingInformation recordingInformation = new RecordingInformation();

    public Conference(String id, String alias, boolean dolbyVoice) {
        this.id = id;
        this.alias = alias;
        this.dolbyVoice = dolbyVoice;
    }

    public String getId() {
        return id;
    }

    public String getAlias() {
        return alias;
    }

    public boolean isDolbyVoice() {
        return dolbyVoice;
    }

    /**
     * Overwrites the flag the constructor set; isDolbyVoice reads the new value back.
     */
    public void setVoice(boolean voice) {
        this.dolbyVoice = voice;
    }

    /**
     * Returns the live list, not a copy; iterating it while another thread adds a participant does
     * not throw ConcurrentModificationException.
     */
    public List<Participant> getParticipants() {
        return participants;
    }

    public RecordingInformation getRecordingInformation() {
        return recordingInformation;
    }

    public static class RecordingInformation {
        private RecordingStatus recordingStatus = RecordingStatus.NOT_RECORDING;

        public RecordingStatus getRecordingStatus() {
            return recordingStatus;
        }

        public void setRecordingStatus(RecordingStatus recordingStatus) {
            this.recordingStatus = recordingStatus;
        }
    }
}
