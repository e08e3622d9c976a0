/*
 * Uploads a zip file for one conference to the telemetry endpoint under the "dvc" category and
 * turns the HTTP outcome into a TelemetryAnswer. createPromise builds the request inside a task
 * handed to getParent().postBackground, and HttpHelper.enqueue then passes the result to the
 * promise solver. A transport failure rejects the promise; any other outcome resolves it, with
 * success true only for status codes 200 to 299.
 */
package com.calvofen.sdk.services.telemetry.promises;

import com.calvofen.CalvofenSDK;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiTelemetry;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.telemetry.TelemetryAnswer;
import com.calvofen.sdk.utils.HttpHelper;
import com.calvofen.sdk.utils.Opt;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class DvcDumpPromise extends AbstractPromiseable<TelemetryAnswer<Boolean>, IRestApiTelemetry> {

    /**
     * The file to upload, supplied by the caller and wrapped as the request body in createPromise.
     */
    private final File dvc_client_dump;
    private final String conferenceId;

    public DvcDumpPromise(ConferenceService conferenceService, MediaDeviceService mediaDeviceService, IRestApiTelemetry endpoint, ConferenceInformation cachedConferenceService, EventBus eventBus, File dvc_client_dump, String conferenceId) {
        super(conferenceService, mediaDeviceService, endpoint, cachedConferenceService, eventBus);
        this.dvc_client_dump = dvc_client_dump;
        this.conferenceId = conferenceId;
    }

    @Override
    protected Promise<TelemetryAnswer<Boolean>> createPromise(IRestApiTelemetry endpoint) {
        return new Promise<>(solver -> getParent().postBackground(() -> {
            // The file is wrapped, not read, at this point, and it is sent with an application/zip
            // media type.
            final RequestBody requestFile = RequestBody.create(MediaType.parse("application/zip"), dvc_client_dump);
            Call<ResponseBody> call = endpoint.upload(
                    "dvc",
                    conferenceId,
                    CalvofenSDK.session().getParticipantId(),
                    System.currentTimeMillis(),
                    requestFile);

            // This is a separate clock reading from the timestamp passed to upload, so the two may
            // differ by a few milliseconds.
            long start = System.currentTimeMillis();

            HttpHelper.enqueue(call, (response, body, throwable) -> {
                if (null != throwable) {
                    solver.reject(HttpHelper.manageThrowableOrServerError(throwable, ServerErrorOrigin.TELEMETRY));
                } else {
                    // A missing response maps to code 0, so it resolves as unsuccessful instead of
                    // throwing. For example, 204 gives true and 404 gives false.
                    int code = Opt.of(response).then(Response::code).or(0);
                    boolean success = code >= 200 && code < 300;

                    solver.resolve(new TelemetryAnswer<>(start, Opt.of(response).then(Response::headers).orNull(), success));
                }
            });
        }));
    }
}
