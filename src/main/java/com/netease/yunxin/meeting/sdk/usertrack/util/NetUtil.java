package com.netease.yunxin.meeting.sdk.usertrack.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    /**
     * "none" when offline, otherwise the lower-case type name ("wifi", "mobile", "ethernet", ...).
     */
    public static String getNetworkState(Context context) {
        if (context == null) {
            return "unknown";
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getTypeName().toLowerCase();
    }
}
