/*
 * Context-based checks on the host app: logging missing media permissions, reading the debuggable
 * flag and matching the package-name prefix. Both boolean checks return false for a null context.
 */
package com.netease.lava.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.netease.lava.api.Trace;

import java.util.List;

public class SystemUtils {

    /**
     * Logs the media permissions the app lacks.
     */
    public static void checkSelfPermission(Context context) {
        List<String> missing = SystemPermissionUtils.checkPermission(context);
        // Nothing is logged when both permissions are granted.
        if (!missing.isEmpty()) {
            Trace.w("SystemUtils", "missing permissions: " + missing);
        }
    }

    public static boolean isAppDebug(Context context) {
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        // The app counts as debuggable when the FLAG_DEBUGGABLE bit is set in the application
        // flags; a missing ApplicationInfo counts as not debuggable.
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Whether the host app is the engine's own (its package is under com.netease.lava).
     */
    public static boolean isHostLava(Context context) {
        return context != null && context.getPackageName() != null
                && context.getPackageName().startsWith("com.netease.lava");
    }
}
