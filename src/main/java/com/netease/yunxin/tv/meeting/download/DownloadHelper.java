package com.netease.yunxin.tv.meeting.download;

import c.l0;

import com.netease.yunxin.meeting.sdk.usertrack.util.FileUtils;
import com.netease.yunxin.tv.meeting.manager.AppNetManager;
import com.netease.yunxin.tv.meeting.util.LogUtil;

import f.e_2;
import f.h;
import f.k;
import f.n.b_2;
import f.n.n;
import f.q.l;
import f.r.a_2;

import java.io.InputStream;

/**
 * 下载帮助类
 */
public class DownloadHelper {
    public DownloadListener listener;

    public static final String TAG = "DownloadHelper";

    /**
     * Sets the listener on the shared download interceptor, so the most recently created helper
     * receives progress. AppNetManager.init must have run first.
     */
    public DownloadHelper(DownloadListener listener) {
        this.listener = listener;
        AppNetManager.getInstance().setDownloadListener(listener);
    }

    public void download(String url, String filePath) {
        listener.onStartDownload();
        e_2 observable = AppNetManager.getInstance().create(DownloadService.class).download(url)
                .b(a_2.c())
                .c(a_2.c())
                .a((n<l0, InputStream>) l0::byteStream);
        // 经 hook 处理后的调度器，在其上写文件
        h scheduler = a_2.b().a;
        n schedulerHook = l.f;
        // The file is written here, before the switch to the main thread, so only the final
        // callbacks run on the main thread.
        observable.a(schedulerHook != null ? (h) schedulerHook.a(scheduler) : scheduler)
                .a((b_2<InputStream>) inputStream -> {
                    if (!FileUtils.writeFile(inputStream, filePath)) {
                        listener.onFail("IOException");
                    }
                }).a(AndroidScheduler.mainThread())
                .a(new k<InputStream>() {// 用新观察者来处理结果
                    @Override
                    public void onCompleted() {
                        LogUtil.d(TAG, "onCompleted");
                        listener.onFinishDownload();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.d(TAG, "onError e = " + e.getMessage());
                        // The error text is not passed on; listeners always get an empty string.
                        listener.onFail("");
                    }

                    @Override
                    public void onNext(InputStream inputStream) {
                        LogUtil.d(TAG, "onNext");
                    }
                });
    }

}
