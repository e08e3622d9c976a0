/*
 * Uploads a single TelemetryStats snapshot as JSON under the "webrtc" category. The upload is
 * tagged with the snapshot's own conference id, the session's participant id and the current time,
 * and it resolves with a TelemetryAnswer. It mirrors the batch upload, but it sends the snapshot's
 * JSON as the whole body rather than nesting it under a timestamp key, and it passes a timestamp
 * to upload.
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
import com.calvofen.sdk.services.telemetry.TelemetryAnswer;
import com.calvofen.sdk.telemetry.TelemetryStats;
import com.calvofen.sdk.utils.HttpHelper;
import com.calvofen.sdk.utils.Opt;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class TelemetryStatsPromise extends AbstractPromiseable<TelemetryAnswer<Boolean>, IRestApiTelemetry> {

    /**
     * The snapshot is read only when the promise body runs, for both its JSON and its conference
     * id.
     */
    private final TelemetryStats telemetryStats;

    public TelemetryStatsPromise(@NonNull ConferenceService conferenceService, @NonNull MediaDeviceService mediaDeviceService, @NonNull IRestApiTelemetry endpoint, @NonNull ConferenceInformation cachedConferenceService, @NonNull EventBus eventBus, TelemetryStats telemetryStats) {
        super(conferenceService, mediaDeviceService, endpoint, cachedConferenceService, eventBus);
        this.telemetryStats = telemetryStats;
    }

    @NonNull
    @Override
    protected Promise<TelemetryAnswer<Boolean>> createPromise(@NonNull IRestApiTelemetry endpoint) {

        return new Promise<>(solver -> {
            // toJson is called once here, so the body reflects the snapshot's state when the
            // promise body runs.
            RequestBody requestFile = RequestBody.create(MediaType.parse("application/json"), telemetryStats.toJson().toString());
            Call<ResponseBody> call = endpoint.upload(
                    "webrtc",
                    telemetryStats.getConferenceId(),
                    CalvofenSDK.session().getParticipantId(),
                    System.currentTimeMillis(),
                    requestFile);

            // Taken after the call is built, so it can differ slightly from the timestamp passed
            // to upload.
            long start = System.currentTimeMillis();

            HttpHelper.enqueue(call, (response, body, throwable) -> {
                if (null != throwable) {
                    solver.reject(HttpHelper.manageThrowableOrServerError(throwable, ServerErrorOrigin.TELEMETRY));
                } else {
                    // A null response gives code 0, so a missing reply resolves as unsuccessful
                    // instead of failing. For example, 299 gives true and 300 gives false.
                    int code = Opt.of(response).then(Response::code).or(0);
                    boolean success = code >= 200 && code < 300;

                    solver.resolve(new TelemetryAnswer<>(start, Opt.of(response).then(Response::headers).orNull(), success));
                }
            });
        });
    }
}
