/*
 * Null-tolerant wrappers for stopping a looper: quitSafely stops it after the messages already due
 * have run, while quit posts the stop so messages queued before the call still run first.
 */
package com.netease.yunxin.meeting.sdk.util;

import android.os.Handler;
import android.os.Looper;

public class LooperUtils {

    public static void quitSafely(Looper looper) {
        if (looper == null) {
            return;
        }
        looper.quitSafely();
    }

    public static void quitSafely(Handler handler) {
        if (handler == null) {
            return;
        }
        handler.getLooper().quitSafely();
    }

    public static void quit(Handler handler) {
        if (handler == null) {
            return;
        }
        try {
            handler.post(handler.getLooper()::quit);
        } catch (Exception ignore) {

        }
    }
}
