/*
 * Streams a file from a URL to a local path and reports start, finish and failure to one
 * DownloadListener. The request runs on the I/O scheduler and the body is written on the
 * computation scheduler. Finish and failure callbacks arrive on the main thread. Progress comes
 * separately from the shared download interceptor as the writer reads the stream, so it arrives on
 * the computation thread.
 */
package com.netease.yunxin.tv.meeting.download;

import com.netease.yunxin.meeting.sdk.usertrack.util.FileUtils;
import com.netease.yunxin.tv.meeting.manager.AppNetManager;
import com.netease.yunxin.tv.meeting.util.LogUtil;

import java.io.InputStream;

import okhttp3.ResponseBody;
import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 下载帮助类
 */
public class DownloadHelper {
    public DownloadListener listener;

    public static final String TAG = "DownloadHelper";

    /**
     * Registers the listener on the single shared interceptor, so the most recently built helper
     * receives progress for every download made through that client.
     */
    public DownloadHelper(DownloadListener listener) {
        this.listener = listener;
        AppNetManager.getInstance().setDownloadListener(listener);
    }

    public void download(String url, String filePath) {
        listener.onStartDownload();
        Observable<InputStream> observable = AppNetManager.getInstance().create(DownloadService.class).download(url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(ResponseBody::byteStream);
        observable.observeOn(Schedulers.computation())
                .doOnNext(inputStream -> {
                    // A failed write becomes an exception, so the subscriber reaches onError and
                    // calls onFail with an empty message instead of onFinishDownload.
                    if (!FileUtils.writeFile(inputStream, filePath)) {
                        throw new RuntimeException("IOException");
                    }
                }).observeOn(AndroidScheduler.mainThread())
                .subscribe(new Subscriber<InputStream>() {// 用新观察者来处理结果
                    @Override
                    public void onCompleted() {
                        LogUtil.d(TAG, "onCompleted");
                        listener.onFinishDownload();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.d(TAG, "onError e = " + e.getMessage());
                        listener.onFail("");
                    }

                    @Override
                    public void onNext(InputStream inputStream) {
                        LogUtil.d(TAG, "onNext");
                    }
                });
    }

}
