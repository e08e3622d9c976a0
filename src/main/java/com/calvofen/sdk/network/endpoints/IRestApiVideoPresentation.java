/*
 * Retrofit calls that drive a video presented in a conference, by its id. start sends the video's
 * URL, stop and play send no body, and pause and seek send a position.
 */
package com.calvofen.sdk.network.endpoints;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * A video presented to the conference; the server tells everyone of each change.
 */
public interface IRestApiVideoPresentation {
    @POST("v1/conferences/{id}/videopresentation/start")
    Call<ResponseBody> startVideoPresentation(@Path("id") String conferenceId, @Body VideoPresentationUrl url);

    @POST("v1/conferences/{id}/videopresentation/stop")
    Call<ResponseBody> stopVideoPresentation(@Path("id") String conferenceId);

    @POST("v1/conferences/{id}/videopresentation/play")
    Call<ResponseBody> playVideoPresentation(@Path("id") String conferenceId);

    @POST("v1/conferences/{id}/videopresentation/pause")
    Call<ResponseBody> pauseVideoPresentation(@Path("id") String conferenceId, @Body VideoPresentationSeek seek);

    @POST("v1/conferences/{id}/videopresentation/seek")
    Call<ResponseBody> seekVideoPresentation(@Path("id") String conferenceId, @Body VideoPresentationSeek seek);

    /**
     * Sent as an object with a single url key.
     */
    class VideoPresentationUrl {
        public final String url;

        public VideoPresentationUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Sent as an object with a single timestamp key; pause and seek both use it.
     */
    class VideoPresentationSeek {
        public final long timestamp;

        public VideoPresentationSeek(long timestamp) {
            this.timestamp = timestamp;
        }
    }
}
