/*
 * Merges a list of TelemetryStats into one JSON object keyed by each entry's timestamp and uploads
 * it in a single "webrtc" request. It resolves with a TelemetryAnswer built from the response. The
 * conference id comes from the first entry only, so the whole batch is filed under that entry's
 * conference. Unlike the single-stats upload, this upload overload is given no timestamp argument.
 */
package com.calvofen.sdk.services.telemetry.promises;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.calvofen.CalvofenSDK;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.logger.CalvofenLogger;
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

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class TelemetryStatsBatchPromise extends AbstractPromiseable<TelemetryAnswer<Boolean>, IRestApiTelemetry> {

    private static final CalvofenLogger Logger = new CalvofenLogger("TelemetryStatsBatchPromise");

    /**
     * Stored by reference without a copy, so entries the caller changes before the promise body
     * runs are what gets sent.
     */
    private final List<TelemetryStats> telemetryStats;

    public TelemetryStatsBatchPromise(@NonNull ConferenceService conferenceService,
                                      @NonNull MediaDeviceService mediaDeviceService,
                                      @NonNull IRestApiTelemetry endpoint,
                                      @NonNull ConferenceInformation cachedConferenceService,
                                      @NonNull EventBus eventBus,
                                      @NonNull List<TelemetryStats> telemetryStats) {
        super(conferenceService, mediaDeviceService, endpoint, cachedConferenceService, eventBus);
        this.telemetryStats = telemetryStats;
    }

    /**
     * Returns an empty string for an empty list, in which case the request body is an empty JSON
     * object.
     */
    private String conferenceId() {
        if (telemetryStats.size() > 0) {
            return telemetryStats.get(0).getConferenceId();
        }

        return "";
    }

    @NonNull
    @Override
    protected Promise<TelemetryAnswer<Boolean>> createPromise(@NonNull IRestApiTelemetry endpoint) {

        return new Promise<>(solver -> {
            JsonObject object = new JsonObject();
            for (TelemetryStats stats : telemetryStats) {
                // Keys are the timestamps as text. Gson replaces a member with the same name, so
                // two entries stamped 1000 leave one member "1000" holding the later entry.
                object.add(stats.getTimestamp() + "", stats.toJson());
                // This serializes each entry a second time, only to produce the debug log text.
                Logger.d("createPromise: sending json " + stats.getTimestamp() + ": " + stats.toJson().toString());
            }

            // The whole batch is sent as one JSON string, so each entry is a nested object under
            // its timestamp key.
            RequestBody requestFile = RequestBody.create(MediaType.parse("application/json"), object.toString());
            Call<ResponseBody> call = endpoint.upload(
                    "webrtc",
                    conferenceId(),
                    CalvofenSDK.session().getParticipantId(),
                    requestFile);

            long start = System.currentTimeMillis();

            HttpHelper.enqueue(call, (response, body, throwable) -> {
                if (null != throwable) {
                    solver.reject(HttpHelper.manageThrowableOrServerError(throwable, ServerErrorOrigin.TELEMETRY));
                } else {
                    // A missing response maps to code 0 and resolves unsuccessful. For example,
                    // 200 gives true and 502 gives false.
                    int code = Opt.of(response).then(Response::code).or(0);
                    boolean success = code >= 200 && code < 300;

                    solver.resolve(new TelemetryAnswer<>(start, Opt.of(response).then(Response::headers).orNull(), success));
                }
            });
        });
    }
}
