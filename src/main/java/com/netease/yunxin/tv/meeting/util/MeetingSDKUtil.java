/*
 * Initializes the meeting SDK singleton with the app key, debug logging, a log size cap and asset
 * server config enabled, then registers MyPairCodeActivity as its pairing screen.
 */
package com.netease.yunxin.tv.meeting.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.netease.yunxin.meeting.sdk.NEMeetingSDK;
import com.netease.yunxin.tv.meeting.activity.MyPairCodeActivity;

public class MeetingSDKUtil {

    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes.
     */
    public static final int MAX_LOG_SIZE = 100 * 1024 * 1024; // 100M

    public static void initSDK(@NonNull Context context, @NonNull String appKey) {
        NEMeetingSDK.NEMeetingSDKConfig config = new NEMeetingSDK.NEMeetingSDKConfig();
        config.setAppKey(appKey);
        config.setEnableDebugLog(true);
        config.setLogSize(MAX_LOG_SIZE);
        config.setUseAssetServerConfig(true);
        NEMeetingSDK.getInstance().initialize(context, config);
        // 设置配对页面
        NEMeetingSDK.getInstance().injectNEPairCodeActivity(MyPairCodeActivity.class);
    }
}
