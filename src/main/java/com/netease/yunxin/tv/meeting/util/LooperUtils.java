/*
 * Null-tolerant helpers that stop a Looper, either by posting quit as a task or by calling
 * quitSafely directly.
 */
package com.netease.yunxin.tv.meeting.util;

import android.os.Handler;
import android.os.Looper;

public class LooperUtils {

    public static void quit(Handler handler) {
        if (handler != null) {
            try {
                // quit is posted instead of called, so messages already queued ahead of it still
                // run; exceptions from posting are swallowed.
                handler.post(handler.getLooper()::quit);
            } catch (Exception ignored) {
            }
        }
    }

    public static void quitSafely(Handler handler) {
        if (handler == null) {
            return;
        }
        handler.getLooper().quitSafely();
    }

    public static void quitSafely(Looper looper) {
        if (looper == null) {
            return;
        }
        looper.quitSafely();
    }
}
