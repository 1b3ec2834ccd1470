package com.netease.yunxin.report.util;

import android.util.Log;

import com.netease.yunxin.report.sdk.ReportComponent;
import com.netease.yunxin.report.sdk.ReportManager;

/**
 * Logs through the LogCallback of the sdk type's component, or to logcat when it has none.
 */
public class ReportLogger {

    public static void info(String sdkType, String tag, String msg) {
        log(Log.INFO, sdkType, tag, msg);
    }

    public static void error(String sdkType, String tag, String msg) {
        log(Log.ERROR, sdkType, tag, msg);
    }

    private static void log(int priority, String sdkType, String tag, String msg) {
        ReportManager manager = ReportManager.getInstance(sdkType);
        ReportComponent.LogCallback callback = manager == null ? null : manager.component.getLogCallback();
        if (callback != null) {
            callback.log(priority, tag, msg);
        } else {
            Log.println(priority, tag, msg);
        }
    }
}
