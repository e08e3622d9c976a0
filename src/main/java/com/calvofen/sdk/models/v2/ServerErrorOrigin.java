/*
 * Lists the operations a server error can be tied to, such as creating, joining or leaving a
 * conference, starting or stopping video, audio, screen share or recording, and updating
 * permissions, with UNDEFINED as the first constant.
 */
package com.calvofen.sdk.models.v2;

public enum ServerErrorOrigin {
    UNDEFINED,
    CREATE,
    JOIN,
    START_VIDEO,
    STOP_VIDEO,
    START_SCREENSHARE,
    STOP_SCREENSHARE,
    SEND,
    DECLINE,
    CONFERENCE_HISTORY,
    CONFERENCE_STATUS,
    INVITE,
    KICK,

    /**
     * Start recording
     */
    START_RECORDING,

    /**
     * Stop recording
     */
    STOP_RECORDING,

    LEAVE,
    CONVERT_FILE,
    TELEMETRY,
    SIMULCAST,
    SUBSCRIBE,
    UNSUBSCRIBE,
    TOGGLE_AUDIO,
    REPORT_MEDIA,

    /**
     * Start audio
     */
    START_AUDIO,

    /**
     * Stop audio
     */
    STOP_AUDIO,

    /**
     * Video forwarding
     */
    VIDEO_FORWARDING,

    /**
     * Update permissions
     */
    UPDATE_PERMISSIONS,

    /**
     * Spatialisation update
     */
    SPATIALISATION_UPDATE,
}
