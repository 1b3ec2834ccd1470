/*
 * Holds one process-wide OkHttp client and Retrofit instance from which the download and upgrade
 * code create their service interfaces. init must run before create or setDownloadListener,
 * because both read fields that stay null until then.
 */
package com.netease.yunxin.tv.meeting.manager;

import com.google.gson.Gson;
import com.netease.yunxin.tv.meeting.config.ServerEnv;
import com.netease.yunxin.tv.meeting.download.DownloadListener;
import com.netease.yunxin.tv.meeting.download.interceptor.AppLoggingInterceptor;
import com.netease.yunxin.tv.meeting.download.interceptor.DownloadInterceptor;
import com.netease.yunxin.tv.meeting.download.interceptor.HeaderInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * OkHttp 管理类
 */
public class AppNetManager {

    public static final int DEFAULT_TIMEOUT = 15;

    public OkHttpClient httpClient;
    public Retrofit retrofit;

    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    public volatile static AppNetManager instance;

    public DownloadInterceptor interceptor;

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
     * Each call rebuilds the client, Retrofit and download interceptor, so a listener set before a
     * repeat call is dropped.
     */
    public void init(boolean isOnline) {

        // Because it is added first, this interceptor handles the response last on the way back,
        // after logging has peeked at it, and it wraps the body that callers read.
        interceptor = new DownloadInterceptor();

        // 初始化默认的okHttpClient
        httpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true) //错误重连
                .addInterceptor(interceptor)
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new AppLoggingInterceptor())
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)//连接超时时间
                .build();

        // 构建 Retrofit
        retrofit = new Retrofit.Builder()
                .baseUrl(ServerEnv.getServer(isOnline))
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .client(httpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * Retrofit generates the implementation from the interface's annotations.
     */
    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        interceptor.setDownloadListener(downloadListener);
    }

}
