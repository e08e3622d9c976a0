package com.calvofen.sdk.utils;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.error.HttpException;
import com.calvofen.sdk.events.promises.ServerErrorException;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs Retrofit calls: a transport failure, or an answer outside 2xx as an HttpException, comes
 * back as the error.
 */
public final class HttpHelper {
    private HttpHelper() {
    }

    public interface HttpCallback<T> {
        void onResult(Response<T> response, T body, Throwable error);
    }

    /**
     * Raw types: the body is held as Object, so callers cast it themselves.
     */
    public static class HttpAnswer {
        public Response response;
        public Object object;

        HttpAnswer(Response response, Object object) {
            this.response = response;
            this.object = object;
        }
    }

    /**
     * Retrofit calls back once per call. On success error is null, though the body may still be
     * null, as for a 204.
     */
    public static <T> void enqueue(Call<T> call, HttpCallback<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // isSuccessful means a code from 200 to 299. Any other code passes no body, only
                // the error.
                if (response.isSuccessful()) {
                    callback.onResult(response, response.body(), null);
                } else {
                    callback.onResult(response, null, HttpException.throwResponse(response));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable error) {
                // A transport failure has no response, so both response and body are null.
                callback.onResult(null, null, error);
            }
        });
    }

    /**
     * Resolves with the answer and its body; rejects a missing call, and wraps a server error
     * with its origin.
     */
    public static <T> Promise<HttpAnswer> promise(Call<T> call, ServerErrorOrigin origin) {
        return new Promise<>(solver -> {
            Validate.notNull(call, "call");
            enqueue(call, (response, body, error) -> {
                if (null != error) {
                    // Only an HttpException is wrapped; a network error keeps its own type.
                    solver.reject(manageThrowableOrServerError(error, origin));
                } else {
                    solver.resolve(new HttpAnswer(response, body));
                }
            });
        });
    }

    /**
     * A server's error answer becomes a ServerErrorException with what the server said; anything
     * else is given back as it is.
     */
    public static Throwable manageThrowableOrServerError(Throwable error, ServerErrorOrigin origin) {
        if (error instanceof HttpException) {
            HttpException httpException = (HttpException) error;
            return new ServerErrorException(httpException.error, origin, httpException);
        }
        return error;
    }
}
