/*
 * Logs one info line describing the device: manufacturer, model, board, SDK level and the number
 * of processors available to the runtime.
 */
package com.netease.lava.base.util;

import android.os.Build;

import com.netease.lava.api.Trace;

public class CommonUtils {

    public static void printCommonInfo() {
        Trace.i("CommonUtils", "device: {manufacturer:" + Build.MANUFACTURER + ", model:" + Build.MODEL
                + ", board:" + Build.BOARD + ", sdk:" + Build.VERSION.SDK_INT
                + ", cpus:" + Runtime.getRuntime().availableProcessors() + "}");
    }
}
