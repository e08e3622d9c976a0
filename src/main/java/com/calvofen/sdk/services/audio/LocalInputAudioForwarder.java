/*
 * Fans each batch of microphone samples out from the media engine to every registered callback, in
 * registration order.
 */
package com.calvofen.sdk.services.audio;

import com.calvofen.android.media.stream.LocalInputAudioCallback;
import com.calvofen.android.media.stream.LocalInputAudioSamples;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the microphone's samples from the engine on to the application's callbacks.
 */
public class LocalInputAudioForwarder implements LocalInputAudioCallback {
    /**
     * Copy-on-write, so callbacks may register or unregister while samples are being delivered;
     * each delivery iterates a snapshot.
     */
    private final CopyOnWriteArrayList<LocalInputAudioCallback> callbacks = new CopyOnWriteArrayList<>();

    public void register(LocalInputAudioCallback callback) {
        // addIfAbsent keeps one callback from receiving the same samples twice.
        callbacks.addIfAbsent(callback);
    }

    public void unregister(LocalInputAudioCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onSample(LocalInputAudioSamples samples) {
        for (LocalInputAudioCallback callback : callbacks) callback.onSample(samples);
    }
}
