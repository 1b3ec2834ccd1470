/*
 * Chooses the server base URL, preferring privateBaseServerUrl when it is set.
 */
package com.netease.yunxin.meeting.sdk.config;

import android.text.TextUtils;

public class ServerConfig {

    public static boolean isOnline() {
        return true;
    }

    public static String baseServerUrl = "https://meeting-api.netease.im";
    public static String privateBaseServerUrl;

    /**
     * TextUtils.isEmpty is true for both null and empty strings, so either one falls back to
     * baseServerUrl.
     */
    public static String getBaseServerUrl() {
        return !TextUtils.isEmpty(privateBaseServerUrl) ? privateBaseServerUrl : baseServerUrl;
    }

}
