/*
 * Holds the AudioManager, log and IntentReceivers that the API-specific helpers build on, and
 * offers speakerphone control and reading. observerSpeakerphoneState registers a receiver under an
 * owner. On each speakerphone broadcast, that receiver logs the state read back from AudioManager,
 * on the executor. stopObserve(owner) drops every receiver registered for that owner through
 * mIntentReceivers.
 */
package com.zalsalin.voice.devicemanagement.common;

import android.content.Context;
import android.media.AudioManager;

import com.zalsalin.voice.devicemanagement.NLog;

import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The speakerphone through AudioManager, for every API level.
 */
public class OsAudioManagerHelperBase {
    private static final String TAG = "OsAudioManagerHelper";

    protected final Context mContext;
    protected final NLog mLog;
    protected final AudioManager mAudioManager;
    /**
     * Shared with subclasses, which register their own broadcasts under the same owners so one
     * stopObserve removes them all.
     */
    protected final IntentReceivers mIntentReceivers;

    public OsAudioManagerHelperBase(Context context, NLog log) {
        mContext = Objects.requireNonNull(context);
        mLog = Objects.requireNonNull(log);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mIntentReceivers = new IntentReceivers(context);
    }

    /**
     * Logs each speakerphone change the system broadcasts, until stopObserve(owner).
     */
    public void observerSpeakerphoneState(Object owner, ScheduledExecutorService executor) {
        // The intent's contents are ignored. The state is queried when the task runs, so it may
        // already reflect a later change.
        mIntentReceivers.register(owner, AudioManager.ACTION_SPEAKERPHONE_STATE_CHANGED,
                (intent, isInitialStickyBroadcast) -> mLog.i(TAG, "Speakerphone state changed. on=" + getSpeakerphoneOnState()),
                executor);
    }

    /**
     * Safe to call more than once, and for an owner that observes nothing.
     */
    public void stopObserve(Object owner) {
        mIntentReceivers.unregister(owner);
    }

    public void setSpeakerphoneOn(boolean on) {
        mAudioManager.setSpeakerphoneOn(on);
    }

    public boolean getSpeakerphoneOnState() {
        return mAudioManager.isSpeakerphoneOn();
    }

    public String dump(String indent, String indentOffset) {
        // The mode is printed as AudioManager's raw integer constant.
        return indent + "Mode: " + mAudioManager.getMode() + "\n" +
                indent + "Is Speakerphone On: " + getSpeakerphoneOnState() + "\n";
    }
}
