package com.netease.nimlib.sdk.util;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the IM SDK (absent here): process helpers.
 */
public class NIMUtil {

    /** True in the app's main process (its process name is the package name). */
    public static boolean isMainProcess(Context context) {
        String name = Application.getProcessName();
        return name == null || name.equals(context.getPackageName());
    }
}
