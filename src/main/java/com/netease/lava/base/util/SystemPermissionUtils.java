/*
 * Checks the camera and microphone permissions for this process by its pid and uid, and lists
 * whichever are not granted.
 */
package com.netease.lava.base.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class SystemPermissionUtils {

    public static boolean checkCameraPermission(Context context) {
        return hasPermission(context, Manifest.permission.CAMERA);
    }

    public static boolean checkAudioPermission(Context context) {
        return hasPermission(context, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * The media permissions the app has not been granted.
     */
    public static List<String> checkPermission(Context context) {
        // Camera is checked before audio, so with neither granted the list is [CAMERA,
        // RECORD_AUDIO].
        List<String> missing = new ArrayList<>();
        if (!checkCameraPermission(context)) {
            missing.add(Manifest.permission.CAMERA);
        }
        if (!checkAudioPermission(context)) {
            missing.add(Manifest.permission.RECORD_AUDIO);
        }
        return missing;
    }

    private static boolean hasPermission(Context context, String permission) {
        // A null context counts as not granted, so checkPermission then reports both permissions
        // as missing.
        return context != null && context.checkPermission(permission, android.os.Process.myPid(),
                android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
