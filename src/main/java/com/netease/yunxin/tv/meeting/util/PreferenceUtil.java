/*
 * Reads and writes string and boolean values, including the stored device ID, in a private
 * SharedPreferences file whose name is fetched from ServerEnv.getSharedFileName on every call.
 */
package com.netease.yunxin.tv.meeting.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.yunxin.tv.meeting.config.ServerEnv;

public class PreferenceUtil {

    public static final String KEY_DEVICE_ID = "key_device_id";

    /**
     * apply writes to disk in the background, but a read through getSharedPreferences right after
     * it sees the new value from memory.
     */
    public static void apply(@NonNull Context context, @NonNull String key, String value) {
        sharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void apply(@NonNull Context context, @NonNull String key, boolean value) {
        sharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBool(@NonNull Context context, @NonNull String key) {
        // A missing key reads as false.
        return sharedPreferences(context).getBoolean(key, false);
    }

    @Nullable
    public static String getDeviceID(Context context) {
        return getString(context, KEY_DEVICE_ID);
    }

    public static String getString(@NonNull Context context, @NonNull String key) {
        // A missing key reads as null, so getDeviceID returns null until setDeviceID has run.
        return sharedPreferences(context).getString(key, null);
    }

    public static void setDeviceID(@NonNull Context context, @NonNull String deviceId) {
        apply(context, KEY_DEVICE_ID, deviceId);
    }

    public static SharedPreferences sharedPreferences(Context context) {
        String fileName = ServerEnv.getSharedFileName();
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
