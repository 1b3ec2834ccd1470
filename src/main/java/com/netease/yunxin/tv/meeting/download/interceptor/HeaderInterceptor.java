/*
 * Adds four fixed client headers to every outgoing request before passing it on.
 */
package com.netease.yunxin.tv.meeting.download.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Header拦截器
 */
public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // addHeader appends, so a header of the same name already on the request stays alongside
        // the new one.
        builder.addHeader("clientType", "1");
        builder.addHeader("sdkVersion", "3.8.1");
        // The same 1520 appears in UpgradeHelper's request and version check.
        builder.addHeader("appVersionCode", String.valueOf(1520));
        builder.addHeader("appVersionName", "1.5.2");
        builder.method(request.method(), request.body());

        request = builder.build();

        return chain.proceed(request);
    }
}
