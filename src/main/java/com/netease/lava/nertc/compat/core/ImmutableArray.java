/*
 * Holds a fixed list of values for one array-typed setting. The list is built from a JSONArray by
 * converting each element to a requested wrapper class, or is given directly. convert builds one
 * only for Integer, Long, Double, String or Boolean. create checks that a supplied array's
 * component class matches exactly.
 */
package com.netease.lava.nertc.compat.core;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ImmutableArray implements Serializable {
    /**
     * Stores the array reference it was given; adaptList in CompatManager reads it directly.
     */
    public final Object[] mIncludes;

    public ImmutableArray(Object[] includes) {
        mIncludes = includes;
    }

    public ImmutableArray(Class<?> clazz, JSONArray array) {
        mIncludes = parseJsonArray(array, clazz);
    }

    /**
     * Elements that convert to null are dropped, so the result can be shorter than the input; [1,
     * "x", 3] for Integer could give a length-two array. A requester outside the five handled
     * classes yields an empty array.
     */
    public static Object[] parseJsonArray(JSONArray array, Class<?> requester) {
        if (array == null || array.length() == 0) {
            return (Object[]) Array.newInstance(requester, 0);
        }
        int size = array.length();
        List<Object> elements = new ArrayList<>(size);
        for (int i = 0; i < size; ++i) {
            Object element = null;
            if (requester == Integer.class) {
                element = TypeConverter.toInteger(array.opt(i));
            } else if (requester == Long.class) {
                element = TypeConverter.toLong(array.opt(i));
            } else if (requester == Double.class) {
                element = TypeConverter.toDouble(array.opt(i));
            } else if (requester == String.class) {
                element = TypeConverter.toString(array.opt(i));
            } else if (requester == Boolean.class) {
                element = TypeConverter.toBoolean(array.opt(i));
            }
            if (element != null) {
                elements.add(element);
            }
        }
        // Array.newInstance gives the array the runtime type of requester, for example Integer[],
        // and the exact size lets toArray fill it in place.
        Object[] result = (Object[]) Array.newInstance(requester, elements.size());
        elements.toArray(result);
        return result;
    }

    @SuppressWarnings("unchecked")
    public static ImmutableArray convert(Class<?> requester, Object value) {
        if (requester == Integer.class || requester == Long.class
                || requester == Double.class || requester == String.class
                || requester == Boolean.class) {
            if (value instanceof ImmutableArray) {
                return ImmutableArray.class.cast(value);
            } else if (value instanceof JSONArray) {
                return new ImmutableArray(requester, (JSONArray) value);
            }
        }
        return null;
    }

    /**
     * The component type must equal clazz exactly, so an Integer[] passed with Number.class is
     * rejected.
     */
    public static ImmutableArray create(Object[] parameters, Class clazz) {
        if (parameters == null) {
            throw new IllegalArgumentException("parameters is null");
        }
        if (parameters.getClass().getComponentType() != clazz) {
            throw new IllegalArgumentException("item type is not match");
        }
        return new ImmutableArray(parameters);
    }
}
