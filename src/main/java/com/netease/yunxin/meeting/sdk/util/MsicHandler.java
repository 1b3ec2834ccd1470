/*
 * Lazily starts one shared background thread and routes posted, delayed, front-of-queue and
 * removed runnables to its handler, so all of them run one at a time in queue order on that
 * thread.
 */
package com.netease.yunxin.meeting.sdk.util;

import android.os.Handler;
import android.os.HandlerThread;

public class MsicHandler {

    /* 这个文件主要用作存放一些杂乱的东西*/

    public static Handler sHandler = null;

    /**
     * The outer test skips the lock once the handler exists; the inner test under the lock keeps
     * two racing callers from starting two threads.
     */
    public static void ensureMsicHandler() {
        if (sHandler != null) {
            return;
        }
        synchronized (MsicHandler.class) {
            if (sHandler == null) {
                HandlerThread handlerThread = new HandlerThread("tv_msic_handler");
                handlerThread.start();
                sHandler = new Handler(handlerThread.getLooper());
            }
        }
    }

    public static void post(Runnable runnable) {
        ensureMsicHandler();
        sHandler.post(runnable);
    }

    /**
     * removeCallbacks drops only pending runs of this exact Runnable instance; a run already in
     * progress is not stopped.
     */
    public static void remove(Runnable runnable) {
        ensureMsicHandler();
        sHandler.removeCallbacks(runnable);
    }

    public static void postAtFront(Runnable runnable) {
        ensureMsicHandler();
        sHandler.postAtFrontOfQueue(runnable);
    }


    /**
     * The delay is in milliseconds.
     */
    public static void postDelay(Runnable runnable, int delay) {
        ensureMsicHandler();
        sHandler.postDelayed(runnable, delay);
    }

}
