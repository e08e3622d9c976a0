/*
 * Turns a Retrofit response body into a value by reading the body's character stream with the
 * given Jackson reader.
 */
package com.calvofen.sdk.utils.converter;

import com.fasterxml.jackson.databind.ObjectReader;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * Reads a response body with Jackson.
 */
final class JacksonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final ObjectReader adapter;

    JacksonResponseBodyConverter(ObjectReader adapter) {
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // The finally block closes the body even when reading throws, which releases the
        // underlying response resources.
        try {
            return adapter.readValue(value.charStream());
        } finally {
            value.close();
        }
    }
}
