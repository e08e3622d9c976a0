/*
 * Sends one DeviceStats object to the telemetry endpoint under the "device" category, tagged with
 * the session's participant id and the current time. It reports the outcome as a TelemetryAnswer.
 * This upload overload takes the stats object itself instead of a RequestBody and takes no
 * conference id, so the endpoint's declaration decides how the object is serialized.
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
import com.calvofen.sdk.services.telemetry.device.DeviceStats;
import com.calvofen.sdk.utils.HttpHelper;
import com.calvofen.sdk.utils.Opt;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class TelemetryDeviceInfoPromise extends AbstractPromiseable<TelemetryAnswer<Boolean>, IRestApiTelemetry> {

    /**
     * Held as given and handed unchanged to the endpoint when the promise body runs.
     */
    private final DeviceStats stats;

    public TelemetryDeviceInfoPromise(@NonNull ConferenceService conferenceService, @NonNull MediaDeviceService mediaDeviceService, @NonNull IRestApiTelemetry endpoint, @NonNull ConferenceInformation cachedConferenceService, @NonNull EventBus eventBus, DeviceStats stats) {
        super(conferenceService, mediaDeviceService, endpoint, cachedConferenceService, eventBus);
        this.stats = stats;
    }

    @NonNull
    @Override
    protected Promise<TelemetryAnswer<Boolean>> createPromise(@NonNull IRestApiTelemetry endpoint) {
        return new Promise<>(solver -> {
            // The participant id is read when the promise body runs, not when this object is
            // constructed.
            Call<ResponseBody> call = endpoint.upload(
                    "device",
                    CalvofenSDK.session().getParticipantId(),
                    System.currentTimeMillis(),
                    stats);

            // Taken after the call is built, so it is a separate reading from the timestamp sent
            // to upload.
            long start = System.currentTimeMillis();

            HttpHelper.enqueue(call, (response, body, throwable) -> {
                if (null != throwable) {
                    solver.reject(HttpHelper.manageThrowableOrServerError(throwable, ServerErrorOrigin.TELEMETRY));
                } else {
                    // A missing response gives code 0, so success is false. For example, 201 gives
                    // true and 403 gives false.
                    int code = Opt.of(response).then(Response::code).or(0);
                    boolean success = code >= 200 && code < 300;

                    solver.resolve(new TelemetryAnswer<>(start, Opt.of(response).then(Response::headers).orNull(), success));
                }
            });
        });
    }
}
