/*
 * Replaces each response body with a JsResponseBody that carries the current listener, so reading
 * any response through this client reports progress.
 */
package com.netease.yunxin.tv.meeting.download.interceptor;

import com.netease.yunxin.tv.meeting.download.DownloadListener;
import com.netease.yunxin.tv.meeting.download.JsResponseBody;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载拦截器
 */
public class DownloadInterceptor implements Interceptor {
    public DownloadListener downloadListener;

    @Override
    public Response intercept(Chain chain) throws IOException {
        //拿到进度响应
        Request request = chain.request();
        Response response = chain.proceed(request);
        //包装响应体并返回
        Response.Builder builder = response.newBuilder();
        // The listener is captured when the response arrives, so changing it later does not affect
        // bodies that are already wrapped.
        builder.body(new JsResponseBody(response.body(), downloadListener));
        return builder.build();
    }

    /**
     * Called through AppNetManager.setDownloadListener.
     */
    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }
}
