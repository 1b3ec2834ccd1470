// Stand-in for the media layer's network type detection (WebRTC fork): the connection types and
// the reading of the current one from Android's ConnectivityManager.
package com.netease.lava.webrtc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

public class NetworkMonitorAutoDetect {

    public enum ConnectionType {
        CONNECTION_UNKNOWN,
        CONNECTION_ETHERNET,
        CONNECTION_WIFI,
        CONNECTION_4G,
        CONNECTION_3G,
        CONNECTION_2G,
        CONNECTION_UNKNOWN_CELLULAR,
        CONNECTION_BLUETOOTH,
        CONNECTION_VPN,
        CONNECTION_NONE
    }

    static ConnectionType currentConnectionType(Context context) {
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return ConnectionType.CONNECTION_UNKNOWN;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null) {
            return ConnectionType.CONNECTION_NONE;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            return ConnectionType.CONNECTION_VPN;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return ConnectionType.CONNECTION_ETHERNET;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return ConnectionType.CONNECTION_WIFI;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            return ConnectionType.CONNECTION_BLUETOOTH;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return cellularType(context);
        }
        return ConnectionType.CONNECTION_UNKNOWN;
    }

    private static ConnectionType cellularType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int type;
        try {
            type = tm == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : tm.getDataNetworkType();
        } catch (SecurityException e) {
            return ConnectionType.CONNECTION_UNKNOWN_CELLULAR;
        }
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return ConnectionType.CONNECTION_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return ConnectionType.CONNECTION_4G;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return ConnectionType.CONNECTION_UNKNOWN_CELLULAR;
            default:
                return ConnectionType.CONNECTION_3G;
        }
    }
}
