/*
 * Holds one conference participant: an id and info fixed at construction, a status that can
 * change, and the participant's media streams with a handler bound to it. Whether the participant
 * is local, receiving audio or transmitting audio is not stored. Each of these is asked of the
 * interactor on every call.
 */
package com.calvofen.sdk.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.calvofen.android.media.MediaStream;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.v1.ConferenceParticipantStatus;
import com.calvofen.sdk.models.v2.ParticipantMediaStreamHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A participant of a conference: who they are, where they stand, and their streams.
 */
public class Participant {
    private final String id;
    private final ParticipantInfo info;
    /**
     * The only field that changes after construction; updateStatus replaces it with whatever value
     * it is given.
     */
    private ConferenceParticipantStatus status;
    @JsonIgnore
    private final ParticipantFactory.InteractorImpl interactor;
    @JsonIgnore
    private final List<MediaStream> streams = new ArrayList<>();
    /**
     * Built with this participant while the fields are set, before the constructor body runs.
     */
    @JsonIgnore
    private final ParticipantMediaStreamHandler streamsHandler = new ParticipantMediaStreamHandler(this);

    public Participant(String id, ParticipantInfo info, ConferenceParticipantStatus status,
                       ParticipantFactory.InteractorImpl interactor) {
        this.id = id;
        this.info = info;
        this.status = status;
        this.interactor = interactor;
    }

    /**
     * A participant made without a status starts at UNKNOWN, which isLocallyActive treats as not
     * on air.
     */
    public Participant(String id, ParticipantInfo info, ParticipantFactory.InteractorImpl interactor) {
        this(id, info, ConferenceParticipantStatus.UNKNOWN, interactor);
    }

    public String getId() {
        return id;
    }

    public ParticipantInfo getInfo() {
        return info;
    }

    public ConferenceParticipantStatus getStatus() {
        return status;
    }

    public void updateStatus(ConferenceParticipantStatus status) {
        this.status = status;
    }

    /**
     * True while the participant is on air in the conference.
     */
    @JsonIgnore
    public boolean isLocallyActive() {
        // A null status gives false too.
        return ConferenceParticipantStatus.ON_AIR == status;
    }

    @JsonIgnore
    public boolean isLocal() {
        return interactor.isLocal(this);
    }

    @JsonIgnore
    public boolean isReceivingAudio() {
        return interactor.isReceivingAudio(this);
    }

    @JsonIgnore
    public boolean isTransmittingAudio() {
        return interactor.isTransmittingAudio(this);
    }

    public List<MediaStream> streams() {
        return streams;
    }

    public ParticipantMediaStreamHandler streamsHandler() {
        return streamsHandler;
    }
}
