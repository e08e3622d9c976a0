package com.calvofen.sdk.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.util.Log;

import java.io.IOException;
import java.util.EnumMap;

/**
 * Short in-call sounds from the app's assets, one per sound type, played at a fixed volume. The
 * ring loops until stopped.
 */
public class SoundPool {
    private static final String TAG = "SoundPool";

    private final Context context;
    private final float volume;
    /**
     * One stream per sound type, so RING and HANGUP can play at the same time.
     */
    private final android.media.SoundPool pool = new android.media.SoundPool.Builder()
            .setMaxStreams(AudioType.values().length)
            .setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION_SIGNALLING).build())
            .build();
    private final java.util.Map<AudioType, Integer> sounds = new EnumMap<>(AudioType.class);
    private final java.util.Map<AudioType, Integer> streams = new EnumMap<>(AudioType.class);

    public SoundPool(Context context, int pool, float volume) {
        this.context = context;
        this.volume = volume;
    }

    public synchronized SoundPool release(AudioType type) {
        stop(type);
        Integer sound = sounds.remove(type);
        if (null != sound) {
            pool.unload(sound);
        }
        return this;
    }

    /**
     * Loads the asset as the type's sound; false when the app has no such asset.
     */
    public synchronized boolean setShortResource(AudioType type, String asset) {
        // The descriptor is closed once load returns.
        try (AssetFileDescriptor descriptor = context.getAssets().openFd(asset)) {
            sounds.put(type, pool.load(descriptor, 1));
            return true;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "No sound asset " + asset + " for " + type);
            return false;
        }
    }

    /**
     * Plays the sound loaded for the type, loading the asset first if none is.
     */
    public synchronized void playShortResource(AudioType type, String asset) {
        // A type with no sound plays nothing when it has no asset or its asset fails to load.
        if (!sounds.containsKey(type) && (null == asset || !setShortResource(type, asset))) {
            return;
        }
        // Stops the type's earlier stream, so a replay never overlaps itself.
        stop(type);
        // Loop -1 repeats RING until stop; 0 plays the other sounds once. Priority is 1, and rate
        // 1f is normal speed.
        streams.put(type, pool.play(sounds.get(type), volume, volume, 1, AudioType.RING == type ? -1 : 0, 1f));
    }

    public synchronized void stop(AudioType type) {
        Integer stream = streams.remove(type);
        if (null != stream) {
            pool.stop(stream);
        }
    }

    public synchronized void stop() {
        for (AudioType type : AudioType.values()) {
            stop(type);
        }
    }
}
