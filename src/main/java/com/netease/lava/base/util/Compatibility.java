/*
 * API-level check that is true on Android 4.3 (API 18) and later.
 */
package com.netease.lava.base.util;

import android.os.Build;

public class Compatibility {

    public static boolean runningOnJellyBeanMR2OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
