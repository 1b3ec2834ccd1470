/*
 * Loads key/value pairs in java.util.Properties format from a stream and runs each through the
 * inherited verify, returning the surviving pairs in a flat map; rejected keys are logged and
 * dropped. parse(String) opens the file and closes it once parsing finishes.
 */
package com.netease.lava.nertc.compat.parser;

import com.netease.lava.api.Trace;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * properties配置文件解析器
 */
public class PropertiesParser extends Parser {

    public static final String TAG = "PropertiesParser";

    public PropertiesParser(KeyVerifier verifier) {
        super(verifier);
    }

    @Override
    public Map<String, Object> parse(InputStream inputStream) throws IOException {
        final BufferedInputStream bufferedStream = new BufferedInputStream(inputStream);
        final Properties properties = new Properties();
        // Properties.load on a byte stream decodes the text as ISO-8859-1.
        properties.load(bufferedStream);

        // Only entries whose key and value are both Strings are listed, so every value handed to
        // verify is a String.
        final Set<String> keys = properties.stringPropertyNames();
        if (keys.size() > 0) {
            Map<String, Object> result = new HashMap<>(keys.size());
            for (String key : keys) {
                Object value = verify(key, properties.get(key));
                if (value != null) {
                    result.put(key, value);
                } else {
                    Trace.w(TAG, "verify fails, discard by key -> " + key);
                }
            }
            return result;
        }
        return Collections.emptyMap();
    }

    @Override
    public Map<String, Object> parse(String path) throws IOException {
        // try-with-resources closes the file even when load throws.
        try (InputStream fileStream = new FileInputStream(path)) {
            return parse(fileStream);
        }
    }
}
