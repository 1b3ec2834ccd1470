package com.netease.lava.nertc.impl;

import android.content.Context;

/**
 * Process-wide references of the RTC layer: context, app key, the current channel and uid.
 */
public class GlobalRef {
    public static Context applicationContext;
    public static String appKey;
    public static long channelId;
    public static long localUid;
    /**
     * Device class sent to the servers: 6 TV, 256 Watch. This build runs on TVs.
     */
    public static int osType = 6;

    public static void init(Context context, String key) {
        applicationContext = context.getApplicationContext();
        appKey = key;
    }
}
