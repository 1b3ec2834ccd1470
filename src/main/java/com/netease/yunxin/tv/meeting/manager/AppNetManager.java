package com.netease.yunxin.tv.meeting.manager;

import b.b.a.j;

import c.d0;
import c.p0.e_2;
import c.z;

import com.netease.yunxin.tv.meeting.config.ServerEnv;
import com.netease.yunxin.tv.meeting.download.DownloadListener;
import com.netease.yunxin.tv.meeting.download.interceptor.AppLoggingInterceptor;
import com.netease.yunxin.tv.meeting.download.interceptor.DownloadInterceptor;
import com.netease.yunxin.tv.meeting.download.interceptor.HeaderInterceptor;

import e.b0;
import e.c_2;
import e.f0;
import e.l0.a.a_2;
import e.x;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * OkHttp 管理类
 */
public class AppNetManager {

    /**
     * In seconds.
     */
    public static final int DEFAULT_TIMEOUT = 15;

    public d0 httpClient;
    public f0 retrofit;

    /**
     * volatile makes the double-checked lock in getInstance publish a fully built object.
     */
    public volatile static AppNetManager instance;

    public DownloadInterceptor interceptor;

    /**
     * Does not call init. Callers must run init before create or setDownloadListener, since
     * retrofit and the interceptor start out null.
     */
    public static AppNetManager getInstance() {
        if (instance == null) {
            synchronized (AppNetManager.class) {
                if (instance == null) {
                    instance = new AppNetManager();
                }
            }
        }

        return instance;
    }

    /**
     * Each call builds a new client and a new interceptor, which drops any listener set before.
     */
    public void init(boolean isOnline) {

        interceptor = new DownloadInterceptor();

        // 初始化默认的okHttpClient
        d0.b_2 builder = new d0.b_2();
        builder.w = true; //错误重连
        builder.a(interceptor);
        builder.a(new HeaderInterceptor());
        builder.a(new AppLoggingInterceptor());
        builder.y = e_2.a("timeout", DEFAULT_TIMEOUT, TimeUnit.SECONDS);//连接超时时间
        httpClient = new d0(builder);

        // 构建 Retrofit
        b0 platform = b0.c;
        List converterFactories = new ArrayList<>();
        List callAdapterFactories = new ArrayList<>();
        String server = ServerEnv.getServer(isOnline);
        Objects.requireNonNull(server, "baseUrl == null");
        z baseUrl = z.d(server);
        Objects.requireNonNull(baseUrl, "baseUrl == null");
        List<String> pathSegments = baseUrl.f;
        // The base URL path must end in "/". Its last segment is empty only then, so relative
        // service paths resolve under it.
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
        }
        j jsonMapper = new j();
        converterFactories.add((e.j.a_2) Objects.requireNonNull(new a_2(jsonMapper), "factory == null"));
        c.j.a_2 callFactory = Objects.requireNonNull((c.j.a_2) Objects.requireNonNull(httpClient, "client == null"),
                "factory == null");
        callAdapterFactories.add((e.e_2.a_2) Objects.requireNonNull(new e.k0.a.j(null, false), "factory == null"));
        if (baseUrl == null) {
            throw new IllegalStateException("Base URL required.");
        }
        c.j.a_2 finalCallFactory = callFactory == null ? new d0(new d0.b_2()) : callFactory;
        Executor callbackExecutor = platform.a();
        // Explicit adapter factories come before the platform defaults, so they are tried first.
        List allCallAdapterFactories = new ArrayList<>(callAdapterFactories);
        allCallAdapterFactories.addAll(platform.a(callbackExecutor));
        // Sized for the first converter, the JSON converter and an optional platform converter.
        List allConverterFactories = new ArrayList<>(converterFactories.size() + 1 + (platform.a ? 1 : 0));
        // Added ahead of the JSON converter, so it is consulted first.
        allConverterFactories.add(new c_2());
        allConverterFactories.addAll(converterFactories);
        allConverterFactories.addAll(platform.a ? Collections.singletonList(x.a) : Collections.emptyList());
        retrofit = new f0(finalCallFactory, baseUrl, Collections.unmodifiableList(allConverterFactories),
                Collections.unmodifiableList(allCallAdapterFactories), callbackExecutor, false);
    }

    public <T> T create(Class<T> service) {
        return retrofit.a(service);
    }

    /**
     * Replaces the listener on the single interceptor. If init has not run, this throws
     * NullPointerException.
     */
    public void setDownloadListener(DownloadListener downloadListener) {
        interceptor.setDownloadListener(downloadListener);
    }

}
