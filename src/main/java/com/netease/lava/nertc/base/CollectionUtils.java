/*
 * Helpers that turn maps into delimited strings and build sets or lists from strings or varargs.
 */
package com.netease.lava.nertc.base;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CollectionUtils {

    public static String mapToString(Map<String, Object> map, String paramSeparator, String pairSeparator) {
        StringBuilder ret = new StringBuilder();
        Set<String> keySet = map.keySet();
        // Output order follows the map's key iteration. For example, a=1 and b=null with "=" and
        // "&" give "a=1&b=null".
        for (String key : keySet) {
            if (ret.length() > 0) {
                ret.append(pairSeparator);
            }

            Object value = map.get(key);
            ret.append(key == null ? "null" : key)
                    .append(paramSeparator)
                    .append(value == null ? "null" : value);
        }
        return ret.toString();
    }

    public static Set<String> splitToSet(String input, String separator) {
        Set<String> result = null;
        // An empty input or separator yields the immutable empty set, not a set holding one empty
        // string.
        if (TextUtils.isEmpty(input)
                || TextUtils.isEmpty(separator)) {
            result = Collections.emptySet();
        } else {
            // String.split treats the separator as a regular expression, and duplicate pieces
            // collapse into one entry.
            result = newHashSet(input.split(separator));
        }

        return result;
    }

    @SafeVarargs
    public static <E> HashSet<E> newHashSet(E... elements) {
        HashSet<E> result = new HashSet<>(elements.length);
        Collections.addAll(result, elements);
        return result;
    }

    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements) {
        ArrayList<E> result = new ArrayList<>(elements.length);
        Collections.addAll(result, elements);
        return result;
    }

}
