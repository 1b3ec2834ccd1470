/*
 * Thin wrapper over android.util.Log that prefixes each tag with YXCatcher_, so CrashFiles logs
 * under YXCatcher_CrashFiles.
 */
package com.netease.yunxin.catcher.crash;

import android.util.Log;

public class CrashLogger {
    public static final String TAG_PREFIX = "YXCatcher_";

    public static void info(String tag, String msg) {
        Log.i(TAG_PREFIX + tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(TAG_PREFIX + tag, msg);
    }
}
