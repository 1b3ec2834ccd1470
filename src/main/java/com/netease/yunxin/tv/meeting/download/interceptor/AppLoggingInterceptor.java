/*
 * Logs each request's URL, headers and body before sending it. It then logs the response URL, body
 * text, elapsed time and headers, and returns the response unchanged.
 */
package com.netease.yunxin.tv.meeting.download.interceptor;

import com.netease.yunxin.tv.meeting.util.LogUtil;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Log拦截器
 */
public class AppLoggingInterceptor implements Interceptor {

    public static final String TAG = "AppLoggingInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        long t1 = System.nanoTime();//请求发起的时间
        LogUtil.d(TAG, String.format("发送请求: %s %n headers: %s %n body: %s", request.url(), request.headers(), getRequestBody(request)));

        Response response = chain.proceed(request);

        long t2 = System.nanoTime();//收到响应的时间
        // 复制最多 1MB 的响应体用于打印，不消耗原响应
        // Only this copy is logged, so the body returned to the caller is still unread.
        ResponseBody responseBody = response.peekBody(1024 * 1024L);
        // Elapsed time is the nanosecond difference divided by one million, so 2,500,000 ns prints
        // as 2.5ms.
        LogUtil.d(TAG, String.format("接收响应：[%s] %n返回json:%s  %.1fms%n%s",
                response.request().url(),
                responseBody.string(),
                (t2 - t1) / 1e6d,
                response.headers()));

        return response;
    }

    /**
     * Returns an empty string for a null request, for a request without a body such as a plain
     * GET, and when writing the body fails.
     */
    private String getRequestBody(Request request) {
        if (null == request) {
            return "";
        }
        RequestBody body = request.body();
        if (null == body) {
            return "";
        }
        String requestBody = "";
        try {
            Buffer buffer = new Buffer();
            // The body is copied into a separate in-memory buffer for decoding rather than read
            // from the connection.
            body.writeTo(buffer);
            requestBody = buffer.readString(Charset.forName("utf-8"));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return requestBody;
    }

}
