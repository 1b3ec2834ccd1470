/*
 * Names the current network for tracking. It maps the active network's type to a short label.
 */
package com.netease.yunxin.meeting.sdk.usertrack.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.yunxin.meeting.sdk.net.NetworkUtil;

public class NetUtil {

    /**
     * "none" when offline, otherwise "wifi", "mobile", "ethernet" or "unknown".
     */
    public static String getNetworkState(Context context) {
        // A null context answers unknown rather than none, since no lookup can be made.
        if (context == null) {
            return "unknown";
        }
        NetworkInfo info = NetworkUtil.getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any other type, such as Bluetooth or VPN, falls through to unknown.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            default:
                return "unknown";
        }
    }
}
