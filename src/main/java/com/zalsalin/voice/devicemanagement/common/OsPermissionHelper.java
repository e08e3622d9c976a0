/*
 * Checks whether this package holds the permissions used for Bluetooth audio and recording,
 * choosing the permission name by platform level.
 */
package com.zalsalin.voice.devicemanagement.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class OsPermissionHelper {

    private final Context mContext;

    public OsPermissionHelper(Context context) {
        mContext = Objects.requireNonNull(context);
    }

    /**
     * Returns the names of the permissions found denied; an empty array means every checked
     * permission is granted. BLUETOOTH is checked only below Android 12 (S), while
     * MODIFY_AUDIO_SETTINGS is always checked.
     */
    public String[] hasAllDeclaredPermissions() {
        PackageManager pm = mContext.getPackageManager();
        List<String> permissions = new ArrayList<>();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S &&
                pm.checkPermission(
                        Manifest.permission.BLUETOOTH,
                        mContext.getPackageName()) == PackageManager.PERMISSION_DENIED) {
            permissions.add(Manifest.permission.BLUETOOTH);
        }

        if (pm.checkPermission(
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                mContext.getPackageName())
                == PackageManager.PERMISSION_DENIED)
            permissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);

        return permissions.toArray(new String[0]);
    }

    public boolean hasRecordPermission() {
        // From Android 6 (M), the grant is checked through checkSelfPermission; earlier levels ask
        // PackageManager directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        } else {
            return mContext.getPackageManager().checkPermission(
                    Manifest.permission.RECORD_AUDIO, mContext.getPackageName()
            ) == PackageManager.PERMISSION_GRANTED;
        }
    }

    public boolean hasBluetoothHeadsetPermission() {
        PackageManager packageManager = mContext.getPackageManager();
        // Android 12 (S) and later need BLUETOOTH_CONNECT, and earlier levels use BLUETOOTH. The
        // base helper uses this result both to request the headset proxy and to choose how
        // isBluetoothAudioConnected gets its answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return packageManager.checkPermission(
                    Manifest.permission.BLUETOOTH_CONNECT,
                    mContext.getPackageName())
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            return packageManager.checkPermission(
                    Manifest.permission.BLUETOOTH,
                    mContext.getPackageName())
                    == PackageManager.PERMISSION_GRANTED;
        }
    }
}
