package com.netease.yunxin.tv.meeting.download.interceptor;

import c.a0;
import c.g0;
import c.k0;
import c.p0.h.f_2;

import com.netease.yunxin.tv.meeting.download.DownloadListener;
import com.netease.yunxin.tv.meeting.download.JsResponseBody;

import java.io.IOException;

/**
 * 文件下载拦截器
 */
public class DownloadInterceptor implements a0 {
    /**
     * Set through AppNetManager. It may be null, and JsResponseBody then skips progress.
     */
    public DownloadListener downloadListener;

    @Override
    public k0 intercept(a0.a_2 chain) throws IOException {
        //拿到进度响应
        g0 request = ((f_2) chain).e;
        k0 response = ((f_2) chain).a(request);
        //包装响应体并返回
        k0.a_2 builder = response.k();
        // Every response on the shared client is wrapped, so reading any body reports to the
        // current listener.
        builder.g = new JsResponseBody(response.g, downloadListener);
        return builder.a();
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }
}
