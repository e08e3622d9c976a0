/*
 * Retrofit endpoint that posts a UserInfoBody to v2/users/identify with a JSON content type and an
 * "identifying: true" header, decoding the reply into a UserTokenResponse.
 */
package com.calvofen.sdk.authent.endpoints;

import com.calvofen.sdk.authent.models.UserInfoBody;
import com.calvofen.sdk.authent.models.UserTokenResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface IAuthentServiceLogin {

    @Headers({
            "Content-Type: application/json",
            "identifying: true"
    })
    @POST("v2/users/identify")
    Call<UserTokenResponse> identify(@Body UserInfoBody body);
}
