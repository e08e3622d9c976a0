/*
 * Media lifecycle states; StartVideoPromise does no further work once video is STARTED.
 */
package com.calvofen.sdk.services.media;

public enum MediaState {
    STARTING,
    STARTED,
    STOPPING,
    STOPPED
}
