/*
 * Turns a Retrofit request value into a request body by serialising it to bytes with the given
 * Jackson writer and tagging the body as UTF-8 JSON.
 */
package com.calvofen.sdk.utils.converter;

import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Converter;

/**
 * Writes a request body as JSON with Jackson.
 */
final class JacksonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    /**
     * Built once and shared by every body this converter creates.
     */
    private static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");

    private final ObjectWriter adapter;

    JacksonRequestBodyConverter(ObjectWriter adapter) {
        this.adapter = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        return RequestBody.create(adapter.writeValueAsBytes(value), MEDIA_TYPE);
    }
}
