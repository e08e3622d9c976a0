package com.zalsalin.voice.devicemanagement.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.zalsalin.voice.devicemanagement.utils.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * Registers broadcast receivers for owners, so each owner can drop all of its receivers at once.
 */
public class IntentReceivers {

    public interface OnIntentReceivedListener {
        void onIntentReceived(Intent intent, boolean isInitialStickyBroadcast);
    }

    private final Context mContext;
    /**
     * Keyed by owner equality, so equal owners share one list and are dropped together.
     */
    private final Map<Object, List<BroadcastReceiver>> mReceivers = new HashMap<>();

    public IntentReceivers(Context context) {
        mContext = Objects.requireNonNull(context);
    }

    /**
     * The listener is called on the executor; a sticky broadcast is replayed at once, flagged as
     * the initial sticky broadcast.
     */
    public synchronized void register(Object owner, String action, OnIntentReceivedListener listener, Executor executor) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // isInitialStickyBroadcast() only describes the broadcast being delivered, so it
                // is captured here before the work moves to the executor.
                final boolean isInitialStickyBroadcast = isInitialStickyBroadcast();
                executor.execute(Task.create("IntentReceivers: " + action,
                        () -> listener.onIntentReceived(intent, isInitialStickyBroadcast)));
            }
        };
        // Recorded under the lock, so a concurrent unregister of the owner also finds it.
        // Registering the same action twice for one owner adds a second receiver.
        mReceivers.computeIfAbsent(owner, key -> new ArrayList<>()).add(receiver);
        ContextCompat.registerReceiver(mContext, receiver, new IntentFilter(action), ContextCompat.RECEIVER_EXPORTED);
    }

    public synchronized void unregister(Object owner) {
        // An unknown owner, or a second call, finds no list and does nothing.
        List<BroadcastReceiver> receivers = mReceivers.remove(owner);
        if (receivers != null) {
            for (BroadcastReceiver receiver : receivers) {
                mContext.unregisterReceiver(receiver);
            }
        }
    }

    /**
     * Returns the last sticky broadcast of the action, or null when there is none.
     */
    public Intent receive(String action) {
        // A null receiver registers nothing and only returns the current sticky intent, so no lock
        // or bookkeeping is needed.
        return ContextCompat.registerReceiver(mContext, null, new IntentFilter(action), ContextCompat.RECEIVER_EXPORTED);
    }
}
