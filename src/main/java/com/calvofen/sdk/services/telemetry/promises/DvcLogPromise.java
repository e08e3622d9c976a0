/*
 * Uploads a log file for one conference to the telemetry endpoint under the "dvc-logs" category.
 * It resolves with a plain Boolean that is true only for a 2xx reply. The request is built inside
 * a task passed to getParent().postBackground and sent through HttpHelper.enqueue. A transport
 * error rejects the promise with the error mapped for the TELEMETRY origin. Unlike the dump
 * upload, it keeps neither a start time nor response headers.
 */
package com.calvofen.sdk.services.telemetry.promises;

import androidx.annotation.NonNull;

import com.calvofen.CalvofenSDK;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiTelemetry;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.utils.HttpHelper;
import com.calvofen.sdk.utils.Opt;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class DvcLogPromise extends AbstractPromiseable<Boolean, IRestApiTelemetry> {

    private final File dvcClientLog;
    private final String conferenceId;

    public DvcLogPromise(@NonNull ConferenceService conferenceService,
                                @NonNull MediaDeviceService mediaDeviceService,
                                @NonNull IRestApiTelemetry endpoint,
                                @NonNull ConferenceInformation cachedConferenceService,
                                @NonNull EventBus eventBus,
                                File dvcClientLog, String conferenceId) {
        super(conferenceService, mediaDeviceService, endpoint, cachedConferenceService, eventBus);
        this.dvcClientLog = dvcClientLog;
        this.conferenceId = conferenceId;
    }

    @NonNull
    @Override
    protected Promise<Boolean> createPromise(@NonNull IRestApiTelemetry endpoint) {
        return new Promise<>(solver -> getParent().postBackground(() -> {
            // The log file is sent with an application/data media type rather than the zip type
            // the dump upload uses.
            final RequestBody requestFile = RequestBody.create(MediaType.parse("application/data"), dvcClientLog);
            Call<ResponseBody> call = endpoint.upload(
                    "dvc-logs",
                    conferenceId,
                    CalvofenSDK.session().getParticipantId(),
                    System.currentTimeMillis(),
                    requestFile);

            // A server refusal does not reject; it resolves false. Callers must therefore handle
            // both a rejection and a false result.
            HttpHelper.enqueue(call, (response, body, throwable) -> {
                if (null != throwable) {
                    solver.reject(HttpHelper.manageThrowableOrServerError(throwable, ServerErrorOrigin.TELEMETRY));
                } else {
                    // A null response becomes code 0 and so false. For example, 500 gives false
                    // and 200 gives true.
                    int code = Opt.of(response).then(Response::code).or(0);
                    boolean success = code >= 200 && code < 300;

                    solver.resolve(success);
                }
            });
        }));
    }
}
