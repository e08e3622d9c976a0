package com.calvofen.sdk.network.endpoints;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Following a conference one is not in: its events by alias, or the start of its call.
 */
public interface IRestApiOutConference {
    /**
     * The event subscriptions take the conference alias, the call subscriptions the conference id;
     * passing the wrong one builds another path.
     */
    @POST("v1/conferences/{alias}/subscribe")
    Call<ResponseBody> subscribe(@Path("alias") String conferenceAlias);

    @POST("v1/conferences/{alias}/unsubscribe")
    Call<ResponseBody> unSubscribe(@Path("alias") String conferenceAlias);

    @POST("v1/conferences/{id}/call/subscribe")
    Call<ResponseBody> subscribeForCall(@Path("id") String conferenceId);

    @POST("v1/conferences/{id}/call/unsubscribe")
    Call<ResponseBody> unsubscribeFromCall(@Path("id") String conferenceId);
}
