/*
 * Fetches the server's upgrade information, decides whether it is newer than the built-in version
 * code 1520, and hands off to a browser or update page for installing. Network work runs on the
 * I/O scheduler and callbacks run on the main thread.
 */
package com.netease.yunxin.tv.meeting.upgrade;

import android.content.Context;
import android.os.Build;

import com.netease.yunxin.meeting.sdk.manager.BindManager;
import com.netease.yunxin.tv.meeting.download.AndroidScheduler;
import com.netease.yunxin.tv.meeting.manager.AppNetManager;
import com.netease.yunxin.tv.meeting.util.LogUtil;
import com.netease.yunxin.tv.meeting.util.NavUtil;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 升级帮助类
 */
public class UpgradeHelper {

    public static final String TAG = "UpgradeHelper";

    public static boolean mIsDownloading = false;

    public interface UpgradeInfoCallback {
        void onSuccess(UpgradeModel model);

        void onFailed(int code, String errorMsg);
    }

    /**
     * 获取升级信息
     */
    public static void getUpdateInfo(final UpgradeInfoCallback callback) {

        // The envelope's code is ignored and only ret is passed on. A missing ret reaches
        // onSuccess as a null model, because toUpdateModel maps null to null.
        AppNetManager.getInstance().create(UpgradeService.class).getUpdateInfo(
                new UpgradeRequestModel(1520L))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(result -> result.ret).observeOn(AndroidScheduler.mainThread())
                .subscribe(new Subscriber<UpgradeResponseModel>() {// 用新观察者来处理结果
                    @Override
                    public void onCompleted() {
                        LogUtil.d(TAG, "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.d(TAG, "onError e = " + e.getMessage());
                        if (callback != null) {
                            // Every failure is reported with code 0 and the exception's message.
                            callback.onFailed(0, e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(UpgradeResponseModel responseModel) {
                        UpgradeModel model = UpgradeModel.toUpdateModel(responseModel);
                        if (callback != null) {
                            callback.onSuccess(model);
                        }
                    }
                });
    }

    /**
     * 是否有新版本
     */
    public static boolean hasNewVersion(UpgradeModel upgradeModel, boolean isSilence) {
        // Silent checks use forceVersionCode and other checks use latestVersionCode; a null model
        // gives false. With force 1500 and latest 1600, a silent check returns false and a
        // non-silent one returns true.
        return (upgradeModel != null && isSilence && upgradeModel.forceVersionCode > 1520) || (upgradeModel != null && !isSilence && upgradeModel.latestVersionCode > 1520);
    }

    /**
     * 开始跳转升级程序
     */
    public static void startDownloadAndInstall(Context context, String thunderDownloadUrl, String downloadUrl) {
        // A null context returns before the device is unbound.
        if (null == context) {
            LogUtil.d(TAG, "context 为空");
            return;
        }
        // 解除设备绑定
        BindManager.getInstance().unbind();
        //如果是海思平台，使用浏览器下载
        boolean heSiManufacturer = "Hisilicon".equals(Build.MANUFACTURER);
        // Hisilicon devices open the first URL in a browser; all others open the update page with
        // the second.
        if (heSiManufacturer) {
            NavUtil.nav2Browser(context, thunderDownloadUrl);
        } else {
            NavUtil.nav2UpdatePage(context, downloadUrl);
        }
    }
}
