/*
 * Declares one Retrofit call that posts audio spatialisation data for a participant and returns a
 * Boolean. The body is typed as an abstract base so either subclass can be passed. The shared
 * variant fills only the participant's own position and direction, and the individual variant
 * fills only a map of polar positions. NON_NULL inclusion leaves the unset fields out, so each
 * request carries just its own variant's fields.
 */
package com.calvofen.sdk.network.endpoints;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.calvofen.android.media.spatialisation.PolarPosition;
import com.calvofen.android.media.spatialisation.SpatialDirection;
import com.calvofen.android.media.spatialisation.SpatialPosition;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IRestApiSpatialisation {

    /**
     * Like the file presentation calls, this path starts with a slash and so resolves from the
     * host root.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/v1/conferences/{conferenceId}/audio/{participantId}/update")
    Call<Boolean> update(@Path("conferenceId") String conferenceId, @Path("participantId") String participantId, @Body AbstractSpatialisationBody body);

    @JsonSubTypes({
            @JsonSubTypes.Type(value = IndividualSpatialisationBody.class),
            @JsonSubTypes.Type(value = SharedSpatialisationBody.class)
    })
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @SuppressWarnings("unused")
    abstract class AbstractSpatialisationBody {
        public SpatialPosition selfSpatialPosition;
        public SpatialDirection selfSpatialDirection;
        // Keyed by String; each subclass stores the map it is given by reference, not a copy.
        public Map<String, PolarPosition> spatialPositions;
    }

    class SharedSpatialisationBody extends AbstractSpatialisationBody {
        public SharedSpatialisationBody(SpatialPosition selfSpatialPosition, SpatialDirection selfSpatialDirection) {
            this.selfSpatialPosition = selfSpatialPosition;
            this.selfSpatialDirection = selfSpatialDirection;
        }
    }

    class IndividualSpatialisationBody extends AbstractSpatialisationBody {
        public IndividualSpatialisationBody(Map<String, PolarPosition> spatialPositions) {
            this.spatialPositions = spatialPositions;
        }
    }
}
