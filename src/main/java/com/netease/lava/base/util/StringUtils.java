/*
 * Null-tolerant string tests in which null counts as both empty and blank.
 */
package com.netease.lava.base.util;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Empty, or whitespace only.
     */
    public static boolean isBlank(String str) {
        // trim strips every character up to the space code, so a string of only tabs and newlines
        // counts as blank.
        return str == null || str.trim().length() == 0;
    }
}
