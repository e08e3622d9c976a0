/*
 * Queries the telephony and Wi-Fi system services of the held context on each call. carriers()
 * gives at most one entry, for the current network operator. wifiInfo() turns the current Wi-Fi
 * connection into a Wifi value, or into null.
 */
package com.calvofen.sdk.services.telemetry.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.calvofen.sdk.services.telemetry.network.wifi.Wifi;

import java.util.ArrayList;
import java.util.List;

/**
 * The networks the device is on, for the device telemetry.
 */
public class NetworkInformationProvider {
    private final Context context;

    public NetworkInformationProvider(Context context) {
        this.context = context;
    }

    @SuppressLint("MissingPermission")
    public List<CarrierInfo> carriers() {
        List<CarrierInfo> carriers = new ArrayList<>();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // If the service is absent or the operator name is null, the result is an empty list.
        if (null != telephony && null != telephony.getNetworkOperatorName()) {
            // getDataNetworkType needs a phone-state permission. Without it, the SecurityException
            // path records network type 0, which is TelephonyManager.NETWORK_TYPE_UNKNOWN.
            try {
                carriers.add(new CarrierInfo(telephony.getNetworkOperatorName(), telephony.getNetworkCountryIso(),
                        telephony.getDataNetworkType()));
            } catch (SecurityException e) {
                carriers.add(new CarrierInfo(telephony.getNetworkOperatorName(), telephony.getNetworkCountryIso(), 0));
            }
        }
        return carriers;
    }

    /**
     * Null when the device is not on Wi-Fi.
     */
    public Wifi wifiInfo() {
        // Fetched through the application context, so the service is not tied to the lifetime of a
        // shorter-lived context.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = null == wifi ? null : wifi.getConnectionInfo();
        // A network id of -1 means no configured network is connected, so that case returns null
        // just as a missing service does.
        return null == info || -1 == info.getNetworkId() ? null : new Wifi(info.getRssi(), info.getLinkSpeed(), info.getFrequency());
    }
}
