package com.netease.yunxin.tv.meeting.upgrade;

import android.content.Context;

import com.netease.yunxin.meeting.sdk.NEMeetingSDK;
import com.netease.yunxin.meeting.sdk.manager.ControllerMessageSender;

/**
 * 控制器的升级检测与升级请求
 */
public class AppUpgradeListener implements NEMeetingSDK.UpgradeListener {

    private final Context context;

    public AppUpgradeListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCheckAppUpgrade(int requestId, boolean onlyCheckForce) {
        UpgradeHelper.getUpdateInfo(new UpgradeHelper.UpgradeInfoCallback() {
            @Override
            public void onSuccess(UpgradeModel model) {
                ControllerMessageSender.sendUpgradeResult2Control(requestId, UpgradeHelper.hasNewVersion(model, onlyCheckForce));
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                ControllerMessageSender.sendUpgradeResult2Control(requestId, false);
            }
        });
    }

    @Override
    public void onUpgradeApp() {
        UpgradeHelper.getUpdateInfo(new UpgradeHelper.UpgradeInfoCallback() {
            @Override
            public void onSuccess(UpgradeModel model) {
                if (model != null) {
                    UpgradeHelper.startDownloadAndInstall(context, model.url, model.downloadUrl);
                }
            }

            @Override
            public void onFailed(int code, String errorMsg) {
            }
        });
    }
}
