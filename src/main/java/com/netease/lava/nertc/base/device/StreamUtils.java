/*
 * Closes a stream, ignoring null and swallowing any IOException from close; runtime exceptions
 * still propagate.
 */
package com.netease.lava.nertc.base.device;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
