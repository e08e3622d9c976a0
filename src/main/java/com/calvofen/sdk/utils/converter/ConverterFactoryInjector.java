/*
 * Registers a Jackson-based converter factory on a Retrofit builder, using a new ObjectMapper that
 * ignores JSON properties with no matching field instead of failing.
 */
package com.calvofen.sdk.utils.converter;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import retrofit2.Retrofit;

public class ConverterFactoryInjector {
    public Retrofit.Builder manageConverterFactoryRegistration(Retrofit.Builder builder) {
        return builder.addConverterFactory(
                JacksonConverterFactory.create(
                        new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                )
        );
    }
}
