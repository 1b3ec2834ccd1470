/*
 * Captures the device identity used to pick compatibility settings: Build manufacturer, board and
 * model, held in static fields, plus the vendor and product ids of one UVC device chosen when an
 * instance is built. getCompatDeviceId joins them with '#', and toString returns that id, which
 * Compat logs and sends in its remote config request. getCpuName separately reads the hardware
 * name from /proc/cpuinfo.
 */
package com.netease.lava.nertc.compat;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.compat.usb.CompatUVCDevices;
import com.netease.lava.nertc.compat.usb.UvcDevice;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class CompatDeviceInfo {
    /**
     * These are static and not final, so reassigning one changes what every instance's getters
     * return.
     */
    public static String sManufacturer = Build.MANUFACTURER;
    public static String sBoard = Build.BOARD;
    public static String sModel = Build.MODEL;

    public String uvcVid;
    public String uvcPid;

    public static CompatDeviceInfo create(Context context) {
        return new CompatDeviceInfo(context);
    }

    public CompatDeviceInfo(Context context) {
        UvcDevice uvc = CompatUVCDevices.pickOne(context);
        // With no UVC device both ids are empty strings, so getUvcId returns null.
        uvcVid = uvc != null ? uvc.getVid() : "";
        uvcPid = uvc != null ? uvc.getPid() : "";
    }

    public String getUvcVid() {
        return uvcVid;
    }

    public String getUvcPid() {
        return uvcPid;
    }

    public String getManufacturer() {
        return sManufacturer;
    }

    public String getBoard() {
        return sBoard;
    }

    public String getModel() {
        return sModel;
    }

    public String getUvcId() {
        // Both ids are required; for example vid v and pid p give "v:p", and if either is empty
        // the result is null.
        if (!TextUtils.isEmpty(uvcVid) && !TextUtils.isEmpty(uvcPid)) {
            return uvcVid + ":" + uvcPid;
        }
        return null;
    }

    /**
     * Gives M#B#X, or M#B#X#v:p with a UVC device, the same form as the most specific key in
     * Compat.RECOGNIZED_KEYS.
     */
    public String getCompatDeviceId() {
        StringBuilder sb = new StringBuilder();
        sb.append(getManufacturer()).append("#");
        sb.append(getBoard()).append("#");
        sb.append(getModel());
        String uvcId = getUvcId();
        if (!StringUtils.isEmpty(uvcId)) {
            sb.append("#").append(uvcId);
        }
        return sb.toString();
    }

    /**
     * Returns the trimmed text after the first colon on the first line containing "Hardware". It
     * returns null when no line matches or reading fails, and the reader is closed in finally.
     */
    public String getCpuName() {
        try {
            FileReader fileReader = new FileReader("/proc/cpuinfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            try {
                String nameProcessor = "";
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    if (line.contains("Hardware")) {
                        String[] pairs = line.split(":");
                        nameProcessor = pairs[1];
                        if (nameProcessor != null) {
                            return nameProcessor.trim();
                        }
                    }
                }
            } finally {
                bufferedReader.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return getCompatDeviceId();
    }
}
