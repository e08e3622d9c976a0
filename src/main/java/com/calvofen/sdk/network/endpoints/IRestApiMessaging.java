package com.calvofen.sdk.network.endpoints;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * A message to everyone in a conference; the server relays it to their sockets.
 */
public interface IRestApiMessaging {
    @POST("v1/conferences/{id}/broadcast")
    Call<ResponseBody> broadcast(@Path("id") String conferenceId, @Body Message message);

    /**
     * Sent as a JSON object with a single field, message; any structure inside the text is up to
     * the caller.
     */
    class Message {
        public final String message;

        public Message(String message) {
            this.message = message;
        }
    }
}
