/*
 * Retrofit interface for telemetry: configuration reads the server's settings. The three upload
 * overloads all post to v1/telemetry/{type} and differ only in the query parameters and the body
 * they send.
 */
package com.calvofen.sdk.network.endpoints;

import com.calvofen.sdk.services.telemetry.device.DeviceStats;
import com.calvofen.sdk.services.telemetry.rest.TelemetryConfiguration;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The telemetry server: its configuration, and the uploads of each type.
 */
public interface IRestApiTelemetry {
    @GET("v1/telemetry/configuration")
    Call<TelemetryConfiguration> configuration();

    /**
     * Tags the raw body with the conference, the participant and the timestamp as query
     * parameters.
     */
    @POST("v1/telemetry/{type}")
    Call<ResponseBody> upload(@Path("type") String type, @Query("conferenceId") String conferenceId,
                              @Query("participantId") String participantId, @Query("timestamp") long timestamp,
                              @Body RequestBody body);

    /**
     * Same path and body, without the timestamp query parameter.
     */
    @POST("v1/telemetry/{type}")
    Call<ResponseBody> upload(@Path("type") String type, @Query("conferenceId") String conferenceId,
                              @Query("participantId") String participantId, @Body RequestBody body);

    /**
     * No conference here: the device stats go as the converted body, tagged with the participant
     * and the timestamp.
     */
    @POST("v1/telemetry/{type}")
    Call<ResponseBody> upload(@Path("type") String type, @Query("participantId") String participantId,
                              @Query("timestamp") long timestamp, @Body DeviceStats stats);
}
