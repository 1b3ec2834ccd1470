/*
 * Base type for one compatibility source, tied to a CompatInfo that must not be null. Subclasses
 * produce entries in prepareConfig and pass them to notifyConfigChange, which files them as
 * default or gray-released. reload then rebuilds the current map from the defaults, optionally
 * overlaid with the gray entries. adapt and contains read only that current map, so values become
 * visible only after a reload or load.
 */
package com.netease.lava.nertc.compat.info;

import com.netease.lava.api.Trace;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.base.CollectionUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class CompatItem implements Comparable {

    public static final String TAG_DEFAULT = "default";
    public static final String TAG_EXTRA = "extra";

    public final CompatInfo mInfo;
    public final Map<String, Object> mCurrentConfig = new ConcurrentHashMap<>();
    public final Map<String, Object> mDefaultConfigs = new ConcurrentHashMap<>();
    public final Map<String, Object> mGrayReleasedConfigs = new ConcurrentHashMap<>();

    public CompatItem(CompatInfo info) {
        mInfo = info;
        if (mInfo == null) {
            throw new NullPointerException("Illegal compat with null compat info");
        }
    }

    /**
     * A null or empty map is ignored; otherwise entries are merged, so a repeated key overwrites
     * the earlier value in the chosen map.
     */
    public void notifyConfigChange(Map<String, Object> config, boolean isGrayReleased) {
        if (config != null && !config.isEmpty()) {
            if (isGrayReleased) {
                mGrayReleasedConfigs.putAll(config);
            } else {
                mDefaultConfigs.putAll(config);
            }
        }
    }

    /**
     * Expects the value stored under tag in the current map to be a map itself. Its entries are
     * verified by the info's parser and merged into the current map at the top level. Any
     * exception, including one from a value that is not a map, is swallowed.
     */
    public void load(String tag) {
        if (StringUtils.isNotEmpty(tag)) {
            try {
                Map config = (Map) mCurrentConfig.get(tag);
                if (config != null) {
                    Map validConfig = mInfo.parser.verify(config);
                    if (validConfig != null) {
                        mCurrentConfig.putAll(validConfig);
                        Trace.i("Compat", "load " + mInfo.key + "[" + tag + "], has " + validConfig.size() + " items");
                    }
                }
            } catch (Exception ignored) {
                // ignore
            }
        }
    }

    /**
     * Defaults go in first so that gray-released entries with the same key win; for example,
     * default K=1 and gray K=2 leave K=2.
     */
    public void reload(boolean isGrayReleased) {
        mCurrentConfig.clear();
        mCurrentConfig.putAll(mDefaultConfigs);

        StringBuilder builder = new StringBuilder();
        builder.append("reload ").append(mInfo.key)
                .append(". default has ").append(mCurrentConfig.size()).append(" items");

        if (isGrayReleased) {
            mCurrentConfig.putAll(mGrayReleasedConfigs);
            builder.append(", extra has ").append(mGrayReleasedConfigs.size()).append(" items.");
        }
        Trace.i("Compat", builder.toString());
    }

    public String print() {
        return CollectionUtils.mapToString(mCurrentConfig, "=", "\n");
    }

    public abstract void prepareConfig();

    /**
     * The emptiness check also keeps a null key away from ConcurrentHashMap, which throws on null
     * keys; a key that is absent from the current map gives null.
     */
    public Object adapt(String key) {
        if (StringUtils.isNotEmpty(key)) {
            return mCurrentConfig.get(key);
        }
        return null;
    }

    public boolean contains(String key) {
        return StringUtils.isNotEmpty(key) && mCurrentConfig.containsKey(key);
    }

    @Override
    public boolean equals(Object another) {
        return this == another || (another instanceof CompatItem) && mInfo.equals(((CompatItem) another).mInfo);
    }

    /**
     * Ordering follows CompatInfo.compareTo, and the argument must be a CompatItem or the cast
     * throws.
     */
    @Override
    public int compareTo(Object another) {
        return this.getInfo().compareTo(((CompatItem) another).getInfo());
    }

    public CompatInfo getInfo() {
        return mInfo;
    }
}
