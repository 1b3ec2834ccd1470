package com.netease.yunxin.meeting.sdk.util;

import android.content.Context;

import com.netease.yunxin.meeting.sdk.NEMeetingSDK;

public class MeetingSDKUtil {
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes.
     */
    public final static int MAX_LOG_SIZE = 100 * 1024 * 1024;// 100MB

    /**
     * 初始化SDK
     * @param context 上下文
     * @param testAppKey appKey
     */
    public static void initSDK(Context context, String testAppKey) {
        // 配置NEMeetingSDK初始化参数
        NEMeetingSDK.NEMeetingSDKConfig neMeetingSDKConfig = new NEMeetingSDK.NEMeetingSDKConfig();
        // 客户申请的appkey
        neMeetingSDKConfig.setAppKey(testAppKey);
        // 设置SDK是否为调试模式
        neMeetingSDKConfig.setEnableDebugLog(true);
        // 设置日志大小上限
        neMeetingSDKConfig.setLogSize(MAX_LOG_SIZE);
        // 初始化
        NEMeetingSDK.getInstance().initialize(context, neMeetingSDKConfig);
    }

    /**
     * SDK 登录
     *
     * @param userID  用户ID
     * @param token   token  密码
     */
    public static void loginSDK(String userID, String token) {
        // 登录
        NEMeetingSDK.getInstance().login(userID, token);
    }
}
