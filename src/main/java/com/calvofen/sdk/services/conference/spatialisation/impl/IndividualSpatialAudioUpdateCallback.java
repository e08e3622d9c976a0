/*
 * Builds the request body that syncs the individual spatial positions changed since the last sync,
 * and records what was sent. createBody reads the changed positions from the placement. It drops
 * any whose participant is not ON_AIR, removing them from the placement as well. It wraps what is
 * left in a body, or returns null when nothing remains or the conference service is gone.
 * onSuccess then passes the ids of the sent entries back to the placement as updated.
 */
package com.calvofen.sdk.services.conference.spatialisation.impl;

import com.calvofen.android.media.errors.SpatialAudioException;
import com.calvofen.android.media.spatialisation.IndividualSpatialPlacement;
import com.calvofen.android.media.spatialisation.PolarPosition;
import com.calvofen.sdk.logger.CalvofenLogger;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.v1.ConferenceParticipantStatus;
import com.calvofen.sdk.network.endpoints.IRestApiSpatialisation;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.conference.spatialisation.common.SpatialAudioUpdateCallback;
import com.calvofen.sdk.utils.Opt;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;

/**
 * Special callback to sync all the updated positions.
 * Updates will happen globally and every user ({@link ConferenceParticipantStatus}) pending updates
 * will be synced at the same time.
 */
public class IndividualSpatialAudioUpdateCallback implements SpatialAudioUpdateCallback<IRestApiSpatialisation.IndividualSpatialisationBody> {

    private final static CalvofenLogger Logger = new CalvofenLogger(IndividualSpatialAudioUpdateCallback.class.getSimpleName());

    /**
     * Held weakly, so the callback does not keep the service reachable; once it is collected,
     * createBody returns null.
     */
    private final WeakReference<ConferenceService> weakConferenceService;
    /**
     * Shared by createBody, cleanPositions and onSuccess: source of changed positions, target of
     * removals and of the updated ids.
     */
    private final IndividualSpatialPlacement individualSpatialPlacement;

    public IndividualSpatialAudioUpdateCallback(ConferenceService conferenceService, IndividualSpatialPlacement individualSpatialPlacement) {
        this.weakConferenceService = new WeakReference<>(conferenceService);
        this.individualSpatialPlacement = individualSpatialPlacement;
    }

    @Override
    public IRestApiSpatialisation.IndividualSpatialisationBody createBody() {
        ConferenceService conferenceService = this.weakConferenceService.get();
        if (null == conferenceService) return null;

        // If reading the changes failed, the null map passes through cleanPositions unchanged and
        // leads to a null body below.
        final Map<String, PolarPosition> changedSpatialPositions = cleanPositions(conferenceService, getChangedSpatialPositions());

        // A map emptied by cleaning also yields null, so a round where every changed participant
        // is off air sends nothing.
        if (changedSpatialPositions != null && !changedSpatialPositions.isEmpty()) {
            return new IRestApiSpatialisation.IndividualSpatialisationBody(changedSpatialPositions);
        }
        return null;
    }

    @Override
    public void onSuccess(final IRestApiSpatialisation.IndividualSpatialisationBody body) throws SpatialAudioException {
        // Ids come from the body that was sent, so only those entries are reported as updated, not
        // anything that changed after createBody.
        final Set<String> participantIds = body.spatialPositions.keySet();
        individualSpatialPlacement.setSpatialPositionsUpdated(participantIds.toArray(new String[0]));
    }

    // Private methods ------------------------------------------------------------------------------------------- //

    private Map<String, PolarPosition> getChangedSpatialPositions() {
        Map<String, PolarPosition> changedSpatialPositions = null;
        try {
            // On SpatialAudioException the stack trace is printed and null is returned.
            changedSpatialPositions = individualSpatialPlacement.getChangedSpatialPositions();
        } catch (SpatialAudioException e) {
            e.printStackTrace();
        }
        return changedSpatialPositions;
    }

    /**
     * Removes the positions of participants that are not on air, both from the given map and
     * from the spatial placement.
     */
    private Map<String, PolarPosition> cleanPositions(ConferenceService conferenceService, Map<String, PolarPosition> changedSpatialPositions) {
        if (null == conferenceService || null == changedSpatialPositions)
            return changedSpatialPositions;

        // Walks the conference's participants, not the map keys, so changed positions for ids
        // absent from that list are kept.
        for (Participant participant : conferenceService.getParticipants()) {

            // Null when either the participant or its id is null.
            String participantId = Opt.of(participant)
                    .then(Participant::getId)
                    .orNull();

            // ON_AIR is compared on the left, so a null status counts as not on air and the entry
            // is removed.
            if (null != participant && !ConferenceParticipantStatus.ON_AIR.equals(participant.getStatus()) && null != participantId) {

                if (changedSpatialPositions.containsKey(participant.getId())) {
                    // Mutates the map returned by the placement in place.
                    changedSpatialPositions.remove(participantId);
                    try {
                        // A failure is logged and the loop goes on; the entry is already gone from
                        // the map, so it is not sent.
                        individualSpatialPlacement.removeSpatialPosition(participantId);
                    } catch (SpatialAudioException e) {
                        Logger.e("executeUpdate, removing spatial position failure ", e);
                    }
                }
            }
        }

        return changedSpatialPositions;
    }
}
