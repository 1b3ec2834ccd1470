package com.netease.yunxin.tv.meeting.download.interceptor;

import c.a0;
import c.g0;
import c.k0;
import c.p0.h.f_2;

import java.io.IOException;

/**
 * Header拦截器
 */
public class HeaderInterceptor implements a0 {

    @Override
    public k0 intercept(a0.a_2 chain) throws IOException {
        g0 request = ((f_2) chain).e;
        g0.a_2 builder = request.c();
        // These headers are added to every request. The version code 1520 is the same constant
        // UpgradeHelper sends and compares.
        builder.c.c("clientType", "1");
        builder.c.c("sdkVersion", "3.8.1");
        builder.c.c("appVersionCode", String.valueOf(1520));
        builder.c.c("appVersionName", "1.5.2");
        builder.a(request.b_4, request.d);

        request = builder.a();

        return ((f_2) chain).a(request);
    }
}
