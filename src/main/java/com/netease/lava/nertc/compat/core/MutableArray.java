/*
 * Extends ImmutableArray with a second list of values to remove. It is built from a JSONObject
 * whose "include" and "exclude" arrays are parsed with the same element conversion, or from two
 * supplied arrays. CompatManager.adaptList adds the includes and then removes the excludes.
 */
package com.netease.lava.nertc.compat.core;

import java.lang.reflect.Array;

import org.json.JSONObject;

public class MutableArray extends ImmutableArray {
    /**
     * Removed from the merged result after this item's includes are added.
     */
    public final Object[] mExcludes;
    public static final String KEY_INCLUDE = "include";
    public static final String KEY_EXCLUDE = "exclude";

    public MutableArray(Object[] include, Object[] exclude) {
        super(include);
        mExcludes = exclude;
    }

    /**
     * A missing "include" or "exclude" entry makes optJSONArray return null, which parseJsonArray
     * turns into an empty typed array.
     */
    public MutableArray(Class<?> clazz, JSONObject object) {
        super(clazz, object.optJSONArray(KEY_INCLUDE));
        mExcludes = parseJsonArray(object.optJSONArray(KEY_EXCLUDE), clazz);
    }

    @SuppressWarnings("unchecked")
    public static MutableArray convert(Class<?> requester, Object value) {
        if (requester == Integer.class || requester == Long.class
                || requester == Double.class || requester == String.class) {
            if (value instanceof MutableArray) {
                return MutableArray.class.cast(value);
            } else if (value instanceof JSONObject) {
                return new MutableArray(requester, (JSONObject) value);
            }
        }
        return null;
    }

    /**
     * A null side becomes an empty array of clazz before the check. Integer[]{1} with null
     * excludes and Integer.class passes, but with Long.class the new Long[0] does not match
     * Integer[] and it throws.
     */
    public static MutableArray create(Object[] includes, Object[] excludes, Class clazz) {
        if (includes == null && excludes == null) {
            throw new IllegalArgumentException("both parameters is null");
        }
        if (includes == null) {
            includes = (Object[]) Array.newInstance(clazz, 0);
        }
        if (excludes == null) {
            excludes = (Object[]) Array.newInstance(clazz, 0);
        }
        if (includes.getClass() != excludes.getClass()) {
            throw new IllegalArgumentException("item type is not match");
        }
        return new MutableArray(includes, excludes);
    }
}
