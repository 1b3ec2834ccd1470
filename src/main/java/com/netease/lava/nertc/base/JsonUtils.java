/*
 * Recursively turns org.json objects into plain Java maps and lists, so callers get no JSON
 * container types back.
 */
package com.netease.lava.nertc.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Turns the object into a HashMap, nested objects into maps and arrays into lists.
     */
    public static Map<String, Object> parserToMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        // A null json argument fails here; key order is not kept, since the result is a HashMap.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, convert(json.opt(key)));
        }
        return map;
    }

    private static Object convert(Object value) {
        if (value instanceof JSONObject) {
            return parserToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                // Each element goes through convert, so arrays nested in arrays become lists of
                // lists.
                list.add(convert(array.opt(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes a Java null, while strings, numbers and booleans pass through
        // unchanged.
        return value == JSONObject.NULL ? null : value;
    }
}
