/*
 * Fetches the telemetry configuration from the server and resolves in every path shown, never
 * rejecting. A network failure is only logged, and whenever no parsed configuration arrives, a
 * fallback configuration built with the value 30 is used. Unlike the uploads, the call is enqueued
 * directly in the promise body, without a background post.
 */
package com.calvofen.sdk.services.telemetry.promises;

import androidx.annotation.NonNull;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.logger.CalvofenLogger;
import com.calvofen.sdk.network.endpoints.IRestApiTelemetry;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.telemetry.rest.TelemetryConfiguration;
import com.calvofen.sdk.utils.HttpHelper;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class TelemetryConfigurationPromise extends AbstractPromiseable<TelemetryConfiguration, IRestApiTelemetry> {

    private static final CalvofenLogger Logger = new CalvofenLogger("TelemetryConfigurationPromise");

    public TelemetryConfigurationPromise(@NonNull ConferenceService conferenceService, @NonNull MediaDeviceService mediaDeviceService, @NonNull IRestApiTelemetry endpoint, @NonNull ConferenceInformation cachedConferenceService, @NonNull EventBus eventBus) {
        super(conferenceService, mediaDeviceService, endpoint, cachedConferenceService, eventBus);
    }

    @NonNull
    @Override
    protected Promise<TelemetryConfiguration> createPromise(@NonNull IRestApiTelemetry endpoint) {

        return new Promise<>(solver -> {
            Call<TelemetryConfiguration> call = endpoint.configuration();
            HttpHelper.enqueue(call, (response, object, throwable) -> {
                if (null != throwable) {
                    //if we have an error, we create a default configuration
                    Logger.e("creating default configuration due to issue", throwable);
                }

                // The fallback depends only on the object being null, not on the throwable. Any
                // outcome that produced no object therefore also gets the default configuration.
                solver.resolve(null == object ? new TelemetryConfiguration(30l) : object);
            });
        });
    }
}
