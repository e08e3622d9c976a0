/*
 * Fans each block of captured local input audio out to every registered listener, keeping
 * listeners in a concurrent queue so registration can change while samples are being delivered.
 */
package com.calvofen.android.media;

import com.calvofen.android.media.stream.LocalInputAudioCallback;
import com.calvofen.android.media.stream.LocalInputAudioSamples;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.webrtc.audio.JavaAudioDeviceModule;

public class LocalInputAudioForwarder {
    private ConcurrentLinkedQueue<LocalInputAudioCallback> callbacks;

    public LocalInputAudioForwarder() {
        this.callbacks = new ConcurrentLinkedQueue<>();
    }

    public void register(LocalInputAudioCallback callback) {
        if (!this.callbacks.contains(callback)) {
            this.callbacks.add(callback);
        }
    }

    public void unregister(LocalInputAudioCallback callback) {
        this.callbacks.remove(callback);
    }

    /**
     * Each callback gets its own LocalInputAudioSamples wrapper over the same format, channel
     * count, rate and data; an exception from one callback is swallowed so the rest still receive
     * the block.
     */
    void onSamples(JavaAudioDeviceModule.AudioSamples samples) {
        for (LocalInputAudioCallback callback : this.callbacks) {
            try {
                callback.onSample(new LocalInputAudioSamples(
                        samples.getAudioFormat(),
                        samples.getChannelCount(),
                        samples.getSampleRate(),
                        samples.getData()));
            } catch (Exception e) {
            }
        }
    }
}
