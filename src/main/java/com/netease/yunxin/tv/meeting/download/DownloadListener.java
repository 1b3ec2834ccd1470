package com.netease.yunxin.tv.meeting.download;

/**
 * 下载监听接口
 */
public interface DownloadListener {
    void onStartDownload();  //开始下载

    /**
     * Percent of the content length. It is called on the thread that reads the body.
     */
    void onProgress(int progress); //更新进度

    void onFinishDownload(); //完成下载

    void onFail(String errorInfo);  //下载失败
}
