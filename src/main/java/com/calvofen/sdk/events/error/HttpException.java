/*
 * Turns a failed HTTP response from Retrofit or OkHttp into an IOException holding that response,
 * its status code and a ServerErrorMessage. Only the Retrofit constructor parses the error body
 * into the message; the OkHttp one leaves it empty. The throwResponse helpers build the exception
 * and hand it back instead of throwing, so callers choose when to throw. bodyError and the
 * dumpErrorResponse overloads also serve on their own to read or log a response.
 */
package com.calvofen.sdk.events.error;

import com.calvofen.sdk.factories.EventsFactory;
import com.calvofen.sdk.logger.CalvofenLogger;
import com.calvofen.sdk.models.v2.ServerErrorMessage;
import com.calvofen.sdk.utils.Opt;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Exception for an unexpected, {@linkplain Response#isSuccessful() unsuccessful}
 * HTTP response.
 */
public class HttpException extends IOException {

    private static final CalvofenLogger Logger = new CalvofenLogger(HttpException.class.getSimpleName());

    /**
     * Each public constructor sets one of these two and leaves the other null.
     */
    public Response response;
    public okhttp3.Response okHttp3Response;

    private HttpException() {
    }

    public ServerErrorMessage error;
    /**
     * -1 is the fallback handed to Opt when there is no response to read a code from.
     */
    public int code = -1;

    public HttpException(okhttp3.Response response) {
        this.okHttp3Response = response;
        this.error = new ServerErrorMessage();
        this.code = Opt.of(response).then(okhttp3.Response::code).or(-1);
    }

    public <T> HttpException(Response<T> response) {
        this();
        this.response = response;
        // Null when the response is null, has no error body, or its body fails to read.
        String body = bodyError(response);
        this.error = new ServerErrorMessage();
        this.code = Opt.of(response).then(Response::code).or(-1);

        // If mapping yields null, the empty ServerErrorMessage made just above stays.
        if (null != body) {
            ServerErrorMessage temporary = EventsFactory.mapping(body, ServerErrorMessage.class);
            if (null != temporary) this.error = temporary;
        }
    }

    public Response getResponse() {
        return response;
    }

    public okhttp3.Response getOkHttp3Response() {
        return okHttp3Response;
    }

    /**
     * Throwing and catching at once just returns the new exception; unlike the OkHttp overload,
     * nothing is logged first.
     */
    public static <T> HttpException throwResponse(Response<T> response) {
        try {
            throw new HttpException(response);
        } catch (HttpException e) {
            return e;
        }
    }

    public static HttpException throwResponse(okhttp3.Response response) {
        dumpErrorResponse(response);
        try {
            throw new HttpException(response);
        } catch (HttpException e) {
            return e;
        }
    }

    public static <T> String bodyError(Response<T> response) {
        if (response == null) {
            Logger.d("bodyError: http call empty response :: network error");
            return null;
        }
        ResponseBody errorBody = response.errorBody();
        if (errorBody != null) {
            try {
                return errorBody.string();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static <T> void dumpErrorResponse(Response<T> errorResponse) {
        if (errorResponse == null) {
            Logger.d("dumpErrorResponse: Retrofit http call empty response :: network error");
        } else {
            Logger.d("dumpErrorResponse: Retrofit http call exception code := " + errorResponse.code());
        }
    }

    public static <T> void dumpErrorResponse(okhttp3.Response errorResponse) {
        if (errorResponse == null) {
            Logger.d("dumpErrorResponse: okhttp3 http call empty response :: network error");
        } else {
            Logger.d("dumpErrorResponse: okhttp3 http call exception code := " + errorResponse.code());
        }
    }
}
