/*
 * Reads a JSON configuration stream into one string and parses it with org.json. It returns a map
 * with up to two entries, "default" and "extra", each holding a flat map of key/value pairs that
 * passed the inherited verify. When mKeysToParse is empty, the direct children of each section are
 * verified. Otherwise only the nested objects named by those keys are read, and their children are
 * merged, so a later key overwrites an earlier one on a name clash. setKeys therefore has to run
 * before parse to restrict what is read.
 */
package com.netease.lava.nertc.compat.parser;

import android.text.TextUtils;

import com.netease.lava.api.Trace;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON配置文件解析器
 */
public class JsonParser extends Parser {

    public static final String TAG = "JsonParser";

    /**
     * Names of the nested objects to read inside each section; an empty list means parse every
     * direct child. setKeys keeps it free of duplicates and empty names.
     */
    public final List<String> mKeysToParse = new ArrayList<>(0);

    /**
     * 构造JsonParser
     *
     * @param verifier Key对应的值校验器，用于检查Key，Value对应的值是否在合法范围内<br>
     *                 如果verifier为null，则不进行校验
     */
    public JsonParser(KeyVerifier verifier) {
        super(verifier);
    }

    /**
     * 解析某级配置项
     */
    private Map<String, Object> parse(JSONObject json) {
        // A null object, for example when optJSONObject finds no object under a requested key,
        // gives an empty map so callers can putAll without checking.
        if (json == null) {
            return Collections.emptyMap();
        }
        Iterator<String> iterator = json.keys();
        Map<String, Object> result = new HashMap<>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // opt returns the raw value, which may itself be a JSONObject, a JSONArray or
            // JSONObject.NULL; with no verifier it is kept as is.
            Object value = verify(key, json.opt(key));
            if (value != null) {
                result.put(key, value);
            } else {
                Trace.w(TAG, "verify fails, discard by key -> " + key);
            }
        }
        return result;
    }

    @Override
    public Map<String, Object> parse(InputStream inputStream) throws IOException {
        StringBuilder jsonBuilder = new StringBuilder();

        // readLine drops line terminators, so the lines are joined with nothing between them
        // before parsing.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = reader.readLine()) != null) {
            jsonBuilder.append(line);
        }
        reader.close();

        // An empty stream yields an empty map with neither section present.
        if (jsonBuilder.length() > 0) {
            Trace.i(TAG, "compat raw json->" + jsonBuilder.toString());

            JSONObject json;
            try {
                json = new JSONObject(jsonBuilder.toString());
            } catch (JSONException e) {
                Trace.e(TAG, "parse error: " + e.getMessage());
                // Malformed JSON is logged and turned into an empty map instead of an exception.
                return Collections.emptyMap();
            }

            Map<String, Object> result = new HashMap<>();
            // Example: with keys ["a","b"] and {"default":{"a":{"x":1},"b":{"x":2}}}, "default"
            // becomes {x=2} because "b" is merged after "a". In this mode, plain values directly
            // under "default" are ignored.
            final boolean parseAllKeys = mKeysToParse.size() == 0;

            // isNull is true for a missing key or a JSON null; optJSONObject then filters out a
            // non-object value, so the section entry is simply left out.
            if (!json.isNull("default")) {
                JSONObject obj = json.optJSONObject("default");
                if (obj != null) {
                    Map<String, Object> defaultKeys = new HashMap<>();
                    if (parseAllKeys) {
                        defaultKeys.putAll(parse(obj));
                    } else {
                        for (String key : mKeysToParse) {
                            defaultKeys.putAll(parse(obj.optJSONObject(key)));
                        }
                    }
                    // The section is stored even when nothing in it passed verification.
                    result.put("default", defaultKeys);
                }
            }

            if (!json.isNull("extra")) {
                JSONObject obj = json.optJSONObject("extra");
                if (obj != null) {
                    Map<String, Object> extraKeys = new HashMap<>();
                    if (parseAllKeys) {
                        extraKeys.putAll(parse(obj));
                    } else {
                        for (String key : mKeysToParse) {
                            extraKeys.putAll(parse(obj.optJSONObject(key)));
                        }
                    }
                    result.put("extra", extraKeys);
                }
            }
            return result;
        } else {
            return Collections.emptyMap();
        }
    }

    @Override
    public Map<String, Object> parse(String path) throws IOException {
        return parse(new FileInputStream(path));
    }

    /**
     * Each call replaces the previous list. A null or empty argument restores parse-all mode, and
     * empty or repeated names are skipped.
     */
    public void setKeys(List<String> keys) {
        this.mKeysToParse.clear();
        if (keys != null && keys.size() > 0) {
            for (String key : keys) {
                if (!TextUtils.isEmpty(key) && !mKeysToParse.contains(key)) {
                    this.mKeysToParse.add(key);
                }
            }
        }
    }
}
