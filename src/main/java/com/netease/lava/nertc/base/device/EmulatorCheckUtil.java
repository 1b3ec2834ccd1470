/*
 * Eager singleton whose readSysProperty inspects Build.HARDWARE, Build.FINGERPRINT and
 * Build.PRODUCT.
 */
package com.netease.lava.nertc.base.device;

import android.content.Context;
import android.os.Build;

/**
 * Tells an emulator from a device by the build properties.
 */
public class EmulatorCheckUtil {
    private static final EmulatorCheckUtil sInstance = new EmulatorCheckUtil();

    public static EmulatorCheckUtil getSingleInstance() {
        return sInstance;
    }

    public boolean readSysProperty(Context context) {
        // Null build fields become empty strings, so their tests simply fail. Only hardware is
        // lower-cased, so the fingerprint and product tests are case-sensitive.
        String hardware = Build.HARDWARE == null ? "" : Build.HARDWARE.toLowerCase();
        String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        String product = Build.PRODUCT == null ? "" : Build.PRODUCT;
        // A match on any one of the six tests is enough to report an emulator.
        return hardware.contains("goldfish") || hardware.contains("ranchu")
                || fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || product.startsWith("sdk") || product.contains("emulator");
    }
}
