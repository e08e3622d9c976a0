/*
 * Declares Retrofit calls that start and stop media or video for one participant of a conference,
 * with both ids placed in the URL path. The media calls POST a body naming which kinds to act on,
 * while the video calls use GET with no body.
 */
package com.calvofen.sdk.network.endpoints;

import com.calvofen.sdk.json.MediaResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IRestApiAudioVideo {

    @POST("v1/conferences/{id}/media/{uid}/start")
    Call<MediaResponse> startMedia(@Path("id") String conferenceId, @Path("uid") String participantId, @Body MediaBody body);

    @POST("v1/conferences/{id}/media/{uid}/stop")
    Call<MediaResponse> stopMedia(@Path("id") String conferenceId, @Path("uid") String participantId, @Body MediaBody body);

    @GET("v1/conferences/{id}/video/{uid}/start")
    Call<MediaResponse> startVideo(@Path("id") String conferenceId, @Path("uid") String participantId);

    @GET("v1/conferences/{id}/video/{uid}/stop")
    Call<MediaResponse> stopVideo(@Path("id") String conferenceId, @Path("uid") String participantId);

    class MediaBody {

        /**
         * Builds the list in a fixed order, video before audio: (true, true) gives [video, audio],
         * (false, true) gives [audio], and (false, false) gives an empty list, not null.
         */
        public MediaBody(boolean video, boolean audio) {
            media = new ArrayList<>();
            if (video) {
                media.add("video");
            }
            if (audio) {
                media.add("audio");
            }
        }

        public ArrayList<String> media;
    }
}
