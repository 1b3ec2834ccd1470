package com.netease.lava.base.util;

import android.util.Log;

public class NativeLibLoader {

    /**
     * False when the library cannot be loaded; the natives then fail on first use.
     */
    public static boolean loadLibrary(String libName) {
        try {
            System.loadLibrary(libName);
            return true;
        } catch (Throwable e) {
            Log.e("NativeLibLoader", "load library " + libName + " failed: " + e);
            return false;
        }
    }
}
