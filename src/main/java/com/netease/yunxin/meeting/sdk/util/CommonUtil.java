/*
 * Helpers that accept null input: the emptiness check counts a null collection as empty.
 */
package com.netease.yunxin.meeting.sdk.util;

import java.io.Closeable;
import java.util.Collection;

public class CommonUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        // A failing close is swallowed, so the caller never sees an exception from it.
        try {
            closeable.close();
        } catch (Exception ignore) {

        }
    }
}
