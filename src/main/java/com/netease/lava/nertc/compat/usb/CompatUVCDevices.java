package com.netease.lava.nertc.compat.usb;

import android.content.Context;

/**
 * Finds the USB camera of the device: through Android's USB service first, then through sysfs.
 */
public class CompatUVCDevices {

    public static UvcDevice pickOne(Context context) {
        UvcDevice device = null;
        if (context != null) {
            device = new UvcProvider.UvcProviderSysApi(context).pickOne();
        }
        if (device == null) {
            device = new UvcProvider.UvcProviderShell().pickOne();
        }
        return device;
    }
}
