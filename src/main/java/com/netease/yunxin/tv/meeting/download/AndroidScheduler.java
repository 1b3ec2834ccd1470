package com.netease.yunxin.tv.meeting.download;

import android.os.Handler;
import android.os.Looper;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * RxJava 调度器：Android 主线程
 */
public class AndroidScheduler {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static final Scheduler MAIN_THREAD = Schedulers.from(MAIN_HANDLER::post);

    public static Scheduler mainThread() {
        return MAIN_THREAD;
    }
}
