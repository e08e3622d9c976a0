/*
 * Builds the spatial audio object for a conference in one of two styles. Each style pairs a
 * placement model with an update callback, wraps them in a SpatialAudioUpdate that also holds the
 * conference and session services and the spatialisation REST endpoint, and returns placement and
 * updater together in a SpatialAudioWrapper. createFrom picks the style and builds through the
 * matching create method.
 */
package com.calvofen.sdk.services.conference;

import com.calvofen.android.media.spatialisation.IndividualSpatialPlacement;
import com.calvofen.android.media.spatialisation.SharedSpatialPlacement;
import com.calvofen.sdk.network.endpoints.IRestApiSpatialisation;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.SessionService;
import com.calvofen.sdk.services.conference.spatialisation.SpatialAudioStyle;
import com.calvofen.sdk.services.conference.spatialisation.common.SpatialAudioInterface;
import com.calvofen.sdk.services.conference.spatialisation.common.SpatialAudioUpdate;
import com.calvofen.sdk.services.conference.spatialisation.common.SpatialAudioWrapper;
import com.calvofen.sdk.services.conference.spatialisation.impl.IndividualSpatialAudioUpdateCallback;
import com.calvofen.sdk.services.conference.spatialisation.impl.SharedSpatialAudioUpdateCallback;

public class SpatialAudioProvider {

    /**
     * Message texts exposed for other code; this class does not use them.
     */
    public static final String UNSUPPORTED_PARTICIPANT_EXCEPTION = "Impossible to set spatialisation: you are a listener";
    public static final String ILLEGAL_STATE_EXCEPTION = "Impossible to set spatialisation: invalid state";

    public SpatialAudioInterface createFrom(SpatialAudioStyle spatialAudioStyle,
                                            ConferenceService conferenceService,
                                            SessionService sessionService,
                                            IRestApiSpatialisation iRestApiSpatialisation) {

        // Without a REST endpoint nothing is built, whatever style is asked for.
        if (null == iRestApiSpatialisation) return null;

        // A null style falls back to individual placement.
        if (null == spatialAudioStyle) spatialAudioStyle = SpatialAudioStyle.INDIVIDUAL;

        switch (spatialAudioStyle) {
            case INDIVIDUAL:
                return createIndividualAudio(conferenceService,
                        sessionService,
                        iRestApiSpatialisation);
            case SHARED:
                return createSharedAudio(conferenceService,
                        sessionService,
                        iRestApiSpatialisation);
            // Any style other than the two handled yields null.
            default:
                return null;
        }
    }

    public SpatialAudioInterface createIndividualAudio(ConferenceService conferenceService,
                                                       SessionService sessionService,
                                                       IRestApiSpatialisation iRestApiSpatialisation) {

        // The same placement instance goes to both the callback and the wrapper.
        IndividualSpatialPlacement placement = new IndividualSpatialPlacement();
        // The individual callback also gets the conference service, while the shared one gets only
        // the placement.
        IndividualSpatialAudioUpdateCallback callback
                = new IndividualSpatialAudioUpdateCallback(conferenceService, placement);

        // The type argument fixes which request body type the updater works with, here the
        // individual one.
        SpatialAudioUpdate<IRestApiSpatialisation.IndividualSpatialisationBody> spatialAudioUpdate
                = new SpatialAudioUpdate<>(conferenceService, sessionService, iRestApiSpatialisation, callback);

        return new SpatialAudioWrapper<>(placement, spatialAudioUpdate, sessionService);
    }


    public SpatialAudioInterface createSharedAudio(ConferenceService conferenceService,
                                                   SessionService sessionService,
                                                   IRestApiSpatialisation iRestApiSpatialisation) {

        SharedSpatialPlacement placement = new SharedSpatialPlacement();
        SharedSpatialAudioUpdateCallback callback
                = new SharedSpatialAudioUpdateCallback(placement);

        // Same wiring as the individual style, but typed with the shared request body.
        SpatialAudioUpdate<IRestApiSpatialisation.SharedSpatialisationBody> spatialAudioUpdate
                = new SpatialAudioUpdate<>(conferenceService, sessionService, iRestApiSpatialisation, callback);

        return new SpatialAudioWrapper<>(placement, spatialAudioUpdate, sessionService);
    }

}
