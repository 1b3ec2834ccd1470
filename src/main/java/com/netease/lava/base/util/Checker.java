/*
 * Argument guards that throw IllegalArgumentException for a false condition and
 * NullPointerException for a null reference, each carrying the caller's message.
 */
package com.netease.lava.base.util;

public class Checker {

    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkNotNull(Object reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
    }
}
