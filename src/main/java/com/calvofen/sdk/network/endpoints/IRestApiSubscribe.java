/*
 * Retrofit calls that subscribe to and unsubscribe from notifications; both send the same
 * Subscriptions body.
 */
package com.calvofen.sdk.network.endpoints;

import com.calvofen.sdk.push.center.subscription.register.BaseSubscription;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The notifications the user follows.
 */
public interface IRestApiSubscribe {
    @POST("v1/notifications/subscribe")
    Call<ResponseBody> subscribe(@Body Subscriptions subscriptions);

    @POST("v1/notifications/unsubscribe")
    Call<ResponseBody> unsubscribe(@Body Subscriptions subscriptions);

    /**
     * Sent as an object whose subscriptions key holds the list, each entry a BaseSubscription
     * serialized as given.
     */
    class Subscriptions {
        public final List<BaseSubscription> subscriptions;

        public Subscriptions(List<BaseSubscription> subscriptions) {
            this.subscriptions = subscriptions;
        }
    }
}
