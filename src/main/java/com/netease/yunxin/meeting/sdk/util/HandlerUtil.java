/*
 * Posts work to the main thread through one handler shared across the process.
 */
package com.netease.yunxin.meeting.sdk.util;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtil {

    /**
     * Created when the class loads, bound to the main looper, so posting works from any thread.
     */
    public static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void post2MainThread(Runnable runnable) {
        sMainHandler.post(runnable);
    }

}
