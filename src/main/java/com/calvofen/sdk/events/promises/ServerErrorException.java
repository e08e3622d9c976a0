/*
 * A Throwable bundling a parsed server error, where that error came from, and the HttpException
 * behind it.
 */
package com.calvofen.sdk.events.promises;

import com.calvofen.sdk.events.error.HttpException;
import com.calvofen.sdk.models.v2.ServerErrorMessage;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;

public class ServerErrorException extends Throwable {
    public final ServerErrorMessage error;
    public final ServerErrorOrigin origin;
    public final HttpException httpException;

    public ServerErrorException(ServerErrorMessage error, ServerErrorOrigin origin, HttpException e) {
        // Passing the HttpException as cause keeps its stack trace in the chain.
        super(e);
        this.error = error;
        this.origin = origin;
        this.httpException = e;
    }
}
