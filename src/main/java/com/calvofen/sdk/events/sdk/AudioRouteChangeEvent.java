package com.calvofen.sdk.events.sdk;

/**
 * The audio route changed.
 */
public class AudioRouteChangeEvent {
}
