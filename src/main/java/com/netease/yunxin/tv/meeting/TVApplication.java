package com.netease.yunxin.tv.meeting;

import android.app.Application;
import android.util.Log;

import com.netease.yunxin.meeting.sdk.NEMeetingSDK;
import com.netease.yunxin.tv.meeting.config.ServerEnv;
import com.netease.yunxin.tv.meeting.manager.AppNetManager;
import com.netease.yunxin.tv.meeting.upgrade.AppUpgradeListener;
import com.netease.yunxin.tv.meeting.util.LogUtil;
import com.netease.yunxin.tv.meeting.util.MeetingSDKUtil;

public class TVApplication extends Application {

    /**
     * Placeholder app key.
     */
    public static final String APP_KEY = "tv-meeting-app-key";

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.init(this, Log.DEBUG, MeetingSDKUtil.MAX_LOG_SIZE);
        AppNetManager.getInstance().init(ServerEnv.isOnline());
        MeetingSDKUtil.initSDK(this, APP_KEY);
        NEMeetingSDK.getInstance().setUpgradeListener(new AppUpgradeListener(this));
    }
}
