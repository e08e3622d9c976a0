/*
 * Supplies the headset connection observer by listening for the headset connection-state broadcast
 * instead of using audio device callbacks. Each parsed broadcast replaces the inherited
 * mHeadsetConnectionState and is then passed to the observer. Registration is keyed by owner, and
 * stopObserve relies on the base class to unregister that owner's receivers.
 */
package com.zalsalin.voice.devicemanagement.common;

import android.bluetooth.BluetoothHeadset;
import android.content.Context;

import com.zalsalin.voice.devicemanagement.NLog;

import java.util.concurrent.ExecutorService;

public class OsBluetoothHelperPreApi23 extends OsBluetoothHelperBase {

    private static final String TAG = "OsBluetoothHelperPreApi23";

    public OsBluetoothHelperPreApi23(Context context, ExecutorService executor, NLog log) {
        super(context, executor, log);
        mLog.i(TAG, "Creating Bluetooth Helper");
    }

    public synchronized void observeBluetoothHeadsetConnectionState(Object owner, Observer<BluetoothHeadsetConnectionState> observer, ExecutorService executor) {
        java.util.Objects.requireNonNull(owner);
        java.util.Objects.requireNonNull(observer);
        java.util.Objects.requireNonNull(executor);

        if (!isSupported()) {
            return;
        }
        IntentReceivers.OnIntentReceivedListener onIntentReceivedListener = (intent, isInitialStickyBroadcast) -> {
            try {
                // If parsing fails, the stored state keeps its previous value and the observer is
                // not called.
                mHeadsetConnectionState = BluetoothHeadsetConnectionState.parse(intent);
            } catch (ParseException e) {
                return;
            }
            observer.onEvent(mHeadsetConnectionState);
        };
        mIntentReceivers.register(owner, BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED, onIntentReceivedListener, executor);
    }

    public synchronized void stopObserve(Object owner) {
        java.util.Objects.requireNonNull(owner);
        super.stopObserve(owner);
    }

    @Override
    public String dump(String indent, String indentOffset) {
        return super.dump(indent, indentOffset);
    }
}
