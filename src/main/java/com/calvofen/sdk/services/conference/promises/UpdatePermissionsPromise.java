/*
 * Sends a batch of participant permission changes for the current conference to the server. Each
 * time the promise body runs, the base class's timeout callbacks are removed and then sent again,
 * before the conference check. Without conference information the promise rejects locally with
 * IllegalStateException. Otherwise the list is wrapped in a single collection for one request, and
 * a failure is converted by HttpHelper into the caller's error with the UPDATE_PERMISSIONS origin.
 */
package com.calvofen.sdk.services.conference.promises;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.models.ParticipantPermissions;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiConferenceAccess;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.utils.HttpHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UpdatePermissionsPromise extends AbstractPromiseable<Boolean, IRestApiConferenceAccess> {
    /**
     * The list is sent in one request exactly as passed in; this class neither checks it nor
     * copies it.
     */
    private List<ParticipantPermissions> participantPermissions;

    public UpdatePermissionsPromise(ConferenceService parent, MediaDeviceService mediaDeviceService,
                                    IRestApiConferenceAccess apiService,
                                    ConferenceInformation conferenceInformation,
                                    EventBus eventBus,
                                    List<ParticipantPermissions> participantPermissions) {
        super(parent, mediaDeviceService, apiService, conferenceInformation, eventBus);
        this.participantPermissions = participantPermissions;
    }

    @Override
    protected Promise<Boolean> createPromise(IRestApiConferenceAccess service) {
        return new Promise<Boolean>(solver -> {
            removeTimeoutCallbacks();
            sendTimeoutCallbacks();

            ConferenceInformation information = getInformation();
            // Only null conference information is checked here; unlike the stop promises, the
            // parent's in-conference flag is not consulted.
            if (null == information) {
                com.calvofen.promise.Promise.reject(solver, new IllegalStateException("You're not in a conference"));
            } else {
                HttpHelper.enqueue(service.updatePermissions(information.getConference().getId(),
                        new IRestApiConferenceAccess.PermissionsUpdateCollection(participantPermissions)),
                        ((response, body, e) -> {
                            if (null != e) {
                                // The raw throwable is mapped before rejecting, so callers receive
                                // the converted error rather than e itself.
                                solver.reject(HttpHelper.manageThrowableOrServerError(e, ServerErrorOrigin.UPDATE_PERMISSIONS));
                            } else {
                                solver.resolve(true);
                            }
                        }));
            }
        });
    }
}
