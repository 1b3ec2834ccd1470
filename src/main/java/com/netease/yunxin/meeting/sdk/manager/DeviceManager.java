/*
 * Keeps one device id per app install. The lazily created singleton first looks in memory, then in
 * SharedPreferences. On first use it generates a random UUID without dashes, stores it and caches
 * it.
 */
package com.netease.yunxin.meeting.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备id管理：首次生成后保存在本地，之后一直使用同一个id
 */
public class DeviceManager {

    public static final String SHARED_FILE_NAME = "meeting_sdk_device";
    public static final String KEY_DEVICE_ID = "key_device_id";

    public static volatile DeviceManager sInstance;

    public String deviceId;

    /**
     * Double-checked locking; volatile on sInstance makes other threads see a fully built
     * instance.
     */
    public static DeviceManager getInstance() {
        if (sInstance == null) {
            synchronized (DeviceManager.class) {
                if (sInstance == null) {
                    sInstance = new DeviceManager();
                }
            }
        }
        return sInstance;
    }

    public synchronized String getDeviceID(Context context) {
        // A null context returns the cached value, which stays null until a lookup with a context
        // has run.
        if (!TextUtils.isEmpty(deviceId) || context == null) {
            return deviceId;
        }
        SharedPreferences sp = context.getSharedPreferences(SHARED_FILE_NAME, Context.MODE_PRIVATE);
        deviceId = sp.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }
}
