/*
 * Tells a camera media stream apart from a screen-share stream.
 */
package com.calvofen.android.media.stream;

public enum MediaStreamType {
    Camera,
    ScreenShare
}
