package com.netease.yunxin.tv.meeting.download.interceptor;

import c.a0;
import c.g0;
import c.j0;
import c.k0;
import c.l0;

import com.netease.yunxin.tv.meeting.util.LogUtil;

import d.f_2;
import d.h;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Log拦截器
 */
public class AppLoggingInterceptor implements a0 {

    public static final String TAG = "AppLoggingInterceptor";

    @Override
    public k0 intercept(a0.a_2 chain) throws IOException {
        g0 request = ((c.p0.h.f_2) chain).e;

        long t1 = System.nanoTime();//请求发起的时间
        LogUtil.d(TAG, String.format("发送请求: %s %n headers: %s %n body: %s", request.a_4, request.c_4, getRequestBody(request)));

        k0 response = ((c.p0.h.f_2) chain).a(request);

        long t2 = System.nanoTime();//收到响应的时间
        // 复制最多 1MB 的响应体用于打印，不消耗原响应
        h peeked = response.g.source().peek();
        f_2 buffer = new f_2();
        peeked.a(1024 * 1024L);
        long read;
        // Copies at most 1 MB. If the stream ends before that count is reached, EOFException is
        // thrown.
        for (long remaining = Math.min(1024 * 1024L, peeked.e().b_4); remaining > 0L; remaining -= read) {
            read = peeked.read(buffer, remaining);
            if (read == -1L) {
                throw new EOFException();
            }
        }
        // Only this copy is logged, so the body returned to the caller is still unread.
        l0 responseBody = l0.create(response.g.contentType(), buffer.b_4, buffer);
        LogUtil.d(TAG, String.format("接收响应：[%s] %n返回json:%s  %.1fms%n%s",
                response.a.a_4,
                responseBody.string(),
                (t2 - t1) / 1e6d,
                response.f));

        return response;
    }

    /**
     * Returns an empty string when the request or its body is missing, or when writing the body
     * fails. The body is decoded as UTF-8.
     */
    private String getRequestBody(g0 request) {
        if (null == request) {
            return "";
        }
        j0 body = request.d;
        if (null == body) {
            return "";
        }
        String requestBody = "";
        try {
            f_2 buffer = new f_2();
            body.a(buffer);
            requestBody = buffer.a(Charset.forName("utf-8"));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return requestBody;
    }

}
