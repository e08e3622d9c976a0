/*
 * Retrofit interface that posts the local answer for a participant's peer connection.
 * ConferenceService.answerOffer fills AnswerBody with the participant id, the engine's description
 * carrying the offer's oid, and the engine's local candidates.
 */
package com.calvofen.sdk.network.endpoints;

import com.calvofen.sdk.models.v1.OfferCandidate;
import com.calvofen.sdk.models.v1.OfferDescription;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The local answer to the server's offer for a participant's peer connection.
 */
public interface IRestApiAnswer {
    @POST("v1/conferences/{id}/answer")
    Call<ResponseBody> answer(@Path("id") String conferenceId, @Body AnswerBody body);

    /**
     * Serialized as the request body, with its three fields as the keys.
     */
    class AnswerBody {
        public final String participantId;
        public final OfferDescription description;
        public final List<OfferCandidate> candidates;

        public AnswerBody(String participantId, OfferDescription description, List<OfferCandidate> candidates) {
            this.participantId = participantId;
            this.description = description;
            this.candidates = candidates;
        }
    }
}
