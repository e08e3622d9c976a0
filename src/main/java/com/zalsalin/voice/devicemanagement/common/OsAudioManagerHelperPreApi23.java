/*
 * Reads and follows the wired headset plug state from the ACTION_HEADSET_PLUG broadcast, for
 * systems before API 23. The current state comes from the last sticky broadcast. Observers are
 * registered through the base class's IntentReceivers under their owner, so the inherited
 * stopObserve removes them.
 */
package com.zalsalin.voice.devicemanagement.common;

import android.content.Context;
import android.media.AudioManager;

import com.zalsalin.voice.devicemanagement.NLog;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Before API 23: the wired headset comes from the ACTION_HEADSET_PLUG broadcast.
 */
public class OsAudioManagerHelperPreApi23 extends OsAudioManagerHelperBase {
    private static final String TAG = "OsAudioManagerHelperPreApi23";

    public OsAudioManagerHelperPreApi23(Context context, NLog log) {
        super(context, log);
    }

    /**
     * Null when the system has sent no headset plug broadcast yet.
     */
    public WiredHeadsetPlugState getWiredHeadsetPlugState() {
        try {
            // receive returns null when no sticky broadcast exists; whatever parse rejects becomes
            // null.
            return WiredHeadsetPlugState.parse(mIntentReceivers.receive(AudioManager.ACTION_HEADSET_PLUG));
        } catch (ParseException e) {
            return null;
        }
    }

    public void observeWiredHeadsetPlugState(Object owner, Observer<WiredHeadsetPlugState> observer,
                                             ScheduledExecutorService executor) {
        mIntentReceivers.register(owner, AudioManager.ACTION_HEADSET_PLUG, (intent, isInitialStickyBroadcast) -> {
            try {
                // The sticky replay at registration is passed on too, so the observer learns the
                // current state at once.
                observer.onEvent(WiredHeadsetPlugState.parse(intent));
            } catch (ParseException e) {
                // A bad broadcast is only logged, and the observer is not called for it.
                mLog.w(TAG, "Invalid headset plug broadcast: " + e.getMessage());
            }
        }, executor);
    }
}
