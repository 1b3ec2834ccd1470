/*
 * Stops a handler's looper through quitSafely; a null handler is a no-op.
 */
package com.netease.lava.base.util;

import android.os.Handler;

public class LooperUtils {

    public static void quitSafely(Handler handler) {
        if (handler == null) {
            return;
        }
        handler.getLooper().quitSafely();
    }
}
