/*
 * Callback that receives each batch of local input audio samples through onSample.
 */
package com.calvofen.android.media.stream;

public interface LocalInputAudioCallback {
    void onSample(LocalInputAudioSamples samples);
}
