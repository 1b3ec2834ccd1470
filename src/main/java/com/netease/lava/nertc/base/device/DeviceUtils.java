/*
 * Static helpers for device facts. Emulator detection is delegated to EmulatorCheckUtil, the
 * device identifier comes from system settings, and CPU data comes from native code. Text lines
 * and single-number files are parsed into values.
 */
package com.netease.lava.nertc.base.device;

import android.content.Context;
import android.provider.Settings;

import com.netease.lava.api.Trace;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DeviceUtils {
    /**
     * Cache for getCpuNum, where 0 means not yet fetched. A native count of 0 is therefore fetched
     * again on the next call.
     */
    public static int cpuNum = 0;

    public static boolean checkIsRunningInEmulator (Context context) {
        return EmulatorCheckUtil.getSingleInstance().readSysProperty(context);
    }

    public static String getDeviceId(Context context) {
        return Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static native long getCpuFeatures();
    public static native int getCpuCount();

    public static native int getCpuFamily();

    public static int getCpuNum() {
        if (cpuNum == 0) {
            cpuNum = getCpuCount();
        }
        return cpuNum;
    }

    public static String parseLine(String line) {
        // Example: "processor : 3" gives "3", while a line with no colon or with more than one
        // gives "".
        String[] ss = line.split(":");
        if (ss.length != 2) {
            return "";
        }
        return ss[1].trim();
    }

    public static long parseLong(String line) {
        long result = 0L;
        try {
            result = Long.parseLong(line);
        } catch (NumberFormatException e) {
            Trace.e("DeviceUtils", "parseLong error." + e);
        }
        return result;
    }

    public static long readFreqFromFile(String filePath) {
        long result = 0L;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(filePath));
            try {
                String line = reader.readLine();
                // An empty file gives a null line, and parseLong turns that into 0 through the
                // caught NumberFormatException. An unreadable file also gives 0.
                result = parseLong(line);
            } finally {
                StreamUtils.closeQuietly(reader);
            }
        } catch (IOException e) {
            // Do nothing.
        }
        return result;
    }
}
