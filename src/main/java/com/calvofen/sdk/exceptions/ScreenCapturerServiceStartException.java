/*
 * Runtime exception with a fixed message telling the caller to register the current activity with
 * ScreenCapturerService in onResume before the service can start.
 */
package com.calvofen.sdk.exceptions;

public class ScreenCapturerServiceStartException extends IllegalStateException
{

    public ScreenCapturerServiceStartException()
    {
        super("Unable to start the "
                + "ScreenCapturerService"
                + ". Please check that you registered the last or "
                + "current activity via "
                + "ScreenCapturerService"
                + ".register(@NonNull Activity activity) "
                + "in onResume");
    }
}
