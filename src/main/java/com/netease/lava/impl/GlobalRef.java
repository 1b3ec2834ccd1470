package com.netease.lava.impl;

import android.content.Context;

/**
 * Process-wide references of the engine layer.
 */
public class GlobalRef {
    public static Context applicationContext;

    public static void init(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
