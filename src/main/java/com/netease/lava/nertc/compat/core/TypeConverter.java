/*
 * Each converter takes a Number directly, parses a trimmed String, and returns null for anything
 * else, including null input. toBoolean also accepts a Boolean, and toString stringifies only
 * strings, numbers and booleans.
 */
package com.netease.lava.nertc.compat.core;

/**
 * Converts raw configuration values (numbers, strings, booleans) to a wanted type; null when the
 * value cannot be converted.
 */
public class TypeConverter {

    public static Integer toInteger(Object value) {
        if (value instanceof Number) {
            // Narrowing truncates and wraps: 3.9 gives 3, and a Long of 2^32 + 5 gives 5.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // Strings must be whole integers: " 42 " gives 42, but "3.5" or "12abc" give null.
                return Integer.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public static Long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                // Parsing follows Long.valueOf, so "9223372036854775808" overflows and yields null
                // instead of wrapping.
                return Long.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public static Float toFloat(Object value) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value instanceof String) {
            try {
                // Float.valueOf also accepts forms such as "1e3" and "NaN".
                return Float.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public static Double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Numbers are truncated before the zero test, so 0.5 is false and 2 is true.
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            // Only "true" or "false", in any case, are recognised; "1" or "yes" yield null.
            String s = ((String) value).trim();
            if ("true".equalsIgnoreCase(s)) {
                return Boolean.TRUE;
            }
            if ("false".equalsIgnoreCase(s)) {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    public static String toString(Object value) {
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        return null;
    }
}
