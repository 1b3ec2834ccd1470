/*
 * Linear membership tests over int and object arrays, treating a null array as empty.
 */
package com.netease.lava.base.util;

public class ArrayUtils {

    public static boolean contains(int[] array, int value) {
        if (array == null) {
            return false;
        }
        for (int v : array) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(Object[] array, Object value) {
        if (array == null) {
            return false;
        }
        for (Object v : array) {
            // Null-aware match: a null element matches only a null value and others compare with
            // equals, so contains(new Object[]{null}, null) is true.
            if (v == null ? value == null : v.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
