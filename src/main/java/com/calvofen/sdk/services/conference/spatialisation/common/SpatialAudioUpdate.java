/*
 * Sends one spatialisation update for the local participant of the current conference and reports
 * the outcome through a Boolean promise. The request body comes from the callback's createBody,
 * and onSuccess receives that same body once the REST call resolves. Services are held through
 * weak references, so an update run after they are collected rejects instead of keeping them
 * alive. A null body or a null call resolves false without making any request.
 */
package com.calvofen.sdk.services.conference.spatialisation.common;

import com.calvofen.android.media.errors.SpatialAudioException;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiSpatialisation;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.SessionService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.utils.HttpHelper;

import java.lang.ref.WeakReference;

import retrofit2.Call;

public class SpatialAudioUpdate<RAW_BODY extends IRestApiSpatialisation.AbstractSpatialisationBody> {

    /**
     * Builds each request body and applies it after the request succeeds.
     */
    protected final SpatialAudioUpdateCallback<RAW_BODY> spatialAudioUpdateCallback;
    protected final WeakReference<ConferenceService> weakConferenceService;
    private final WeakReference<SessionService> weakSessionService;
    private final WeakReference<IRestApiSpatialisation> weakApi;

    public SpatialAudioUpdate(ConferenceService conferenceService,
                              SessionService sessionService,
                              IRestApiSpatialisation restApiSpatialisation,
                              SpatialAudioUpdateCallback<RAW_BODY> spatialAudioUpdateCallback) {
        weakConferenceService = new WeakReference<>(conferenceService);
        weakSessionService = new WeakReference<>(sessionService);
        weakApi = new WeakReference<>(restApiSpatialisation);
        this.spatialAudioUpdateCallback = spatialAudioUpdateCallback;
    }

    public Promise<Boolean> update() {
        return new Promise<>(solver -> {
            ConferenceService conferenceService = weakConferenceService.get();
            SessionService sessionService = weakSessionService.get();
            IRestApiSpatialisation restApi = weakApi.get();

            // All three references must still be alive; if any has been collected, the promise
            // rejects with IllegalStateException.
            if (null == conferenceService
                    || null == sessionService
                    || null == restApi) {
                Promise.reject(solver, new IllegalStateException("Weak references"));
                return;
            }

            //check local value
            ConferenceInformation information = conferenceService.getCurrentConference();
            // Outside a conference there is no conference id to address, so the promise rejects
            // with NotInConferenceException.
            if (null == information) {
                Promise.reject(solver, new NotInConferenceException());
                return;
            }

            String userId = sessionService.getParticipantId();
            if (null == userId) {
                Promise.reject(solver, new IllegalStateException("The current session is not valid"));
                return;
            }

            String conferenceId = information.getConference().getId();
            // Built only after every precondition passes, so createBody is never called for an
            // update that rejects early.
            RAW_BODY body = spatialAudioUpdateCallback.createBody();

            // A null body resolves false and no request is made; SpatialAudioWrapper handles this
            // like any other completion.
            if (null == body) {
                solver.resolve(false);
                return;
            }

            Call<Boolean> update = restApi.update(conferenceId, userId, body);

            if (null == update) {
                solver.resolve(false);
                return;
            }

            // The answer itself is not inspected; reaching this handler counts as success. A
            // SpatialAudioException from onSuccess rejects, and any HTTP failure passes straight
            // to solver.reject.
            HttpHelper.promise(update, ServerErrorOrigin.SPATIALISATION_UPDATE).then(answer -> {
                try {
                    spatialAudioUpdateCallback.onSuccess(body);
                    solver.resolve(true);
                } catch (SpatialAudioException e) {
                    solver.reject(e);
                }
            }).error(solver::reject);
        });
    }
}
