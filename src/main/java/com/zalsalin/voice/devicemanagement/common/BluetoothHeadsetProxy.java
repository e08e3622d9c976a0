/*
 * Requests the Bluetooth headset profile proxy from the adapter and passes its binding state on to
 * observers. The system's service listener calls publish with the proxy when the service binds and
 * with null when it goes away. publish records that value in a volatile field and then notifies
 * all observers on the given executor. addObserver reads the same field, so an observer that
 * arrives late is handed the current proxy directly on the caller's thread. That field is the only
 * state shared between the listener, the executor tasks and callers of addObserver.
 */
package com.zalsalin.voice.devicemanagement.common;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.zalsalin.voice.devicemanagement.utils.Task;

import java.util.Objects;
import java.util.concurrent.ExecutorService;

/**
 * Binds the headset profile proxy and tells its observers when it is bound (the proxy) or lost
 * (null).
 */
public class BluetoothHeadsetProxy extends Observable<BluetoothHeadset> {
    private final ExecutorService mExecutor;
    /**
     * Latest proxy: null before binding and after disconnection. It is volatile so that
     * addObserver, on another thread, sees what publish wrote.
     */
    private volatile BluetoothHeadset mBluetoothHeadset;

    @SuppressLint("MissingPermission")
    public BluetoothHeadsetProxy(Context context, ExecutorService executor) {
        mExecutor = Objects.requireNonNull(executor);
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // The profile argument of both callbacks is ignored because only HEADSET is requested
        // here.
        bluetoothManager.getAdapter().getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                publish((BluetoothHeadset) proxy);
            }

            @Override
            public void onServiceDisconnected(int profile) {
                publish(null);
            }
        }, BluetoothProfile.HEADSET);
    }

    /**
     * An observer added once the proxy is bound gets it at once.
     */
    @Override
    public void addObserver(Object key, Observer<BluetoothHeadset> observer) {
        super.addObserver(key, observer);
        // Read once into a local so the null check and the delivery use the same value even if
        // publish runs meanwhile.
        BluetoothHeadset bluetoothHeadset = mBluetoothHeadset;
        if (bluetoothHeadset != null) {
            observer.onEvent(bluetoothHeadset);
        }
    }

    private void publish(BluetoothHeadset bluetoothHeadset) {
        // Stored before the notification is queued, so an observer added while the task waits
        // already gets this value from addObserver.
        mBluetoothHeadset = bluetoothHeadset;
        mExecutor.execute(Task.create("BluetoothHeadsetProxy", () -> notifyOnEvent(bluetoothHeadset)));
    }
}
