/*
 * Loads compatibility settings from a file through the CompatInfo's parser and keeps a serialized
 * copy beside the file so later runs can skip parsing. The cache holds the source file's
 * last-modified time followed by the parsed map, and it is used only while that time still matches
 * the source. Either way, only the sub-map under the default tag is passed to notifyConfigChange,
 * so other tags never reach the base class maps. Like the other items, this work runs once, from
 * the constructor.
 */
package com.netease.lava.nertc.compat.info;

import android.os.SystemClock;

import com.netease.lava.api.Trace;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.base.device.StreamUtils;
import com.netease.lava.nertc.compat.parser.Parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

public class FileCompatItem extends CompatItem {

    public static final String TAG = "Compat";

    public final String mFilePath;
    public final Parser mParser;
    public final String mInfoKey;

    /**
     * The parser and key are copied from info before prepareConfig runs, because that method reads
     * these fields.
     */
    public FileCompatItem(String filePath, CompatInfo info) {
        super(info);
        mFilePath = filePath;
        mParser = info.parser;
        mInfoKey = info.key;
        prepareConfig();
    }

    @Override
    public void prepareConfig() {
        StringBuilder msg = new StringBuilder();
        // The do-while(false) lets each failed precondition break to the single error log at the
        // end, while the paths that do work return before reaching it.
        do {
            if (mParser == null) {
                msg.append("prepare ").append(mInfoKey).append(" config error: no parser!");
                break;
            }

            if (StringUtils.isBlank(mFilePath)) {
                msg.append("prepare ").append(mInfoKey).append(" config error: file path is blank!");
                break;
            }

            long start = SystemClock.elapsedRealtime();

            File sourceFile = new File(mFilePath);
            if (!sourceFile.exists() || !sourceFile.isFile() || !sourceFile.canRead()) {
                msg.append("prepare ").append(mInfoKey).append(" config error: file error!");
                break;
            }

            Map<String, Object> configs;

            // The cache file sits in the source file's directory and is named after the info key
            // plus "_config", so key K gives K_config.
            File cacheDir = sourceFile.getParentFile();
            // read cache file
            File cacheFile = new File(cacheDir, mInfoKey + "_config");
            if (cacheFile.exists() && cacheFile.isFile() && cacheFile.canRead()) {
                ObjectInputStream inputStream = null;
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(cacheFile);
                    inputStream = new ObjectInputStream(fileInputStream);
                    long lastModifyCache = inputStream.readLong();
                    long lastModifySource = sourceFile.lastModified();
                    // A differing timestamp means the source has changed, so control falls through
                    // to a reparse and the stale cache is replaced below.
                    if (lastModifySource == lastModifyCache) {
                        configs = (Map<String, Object>) inputStream.readObject();
                        if (configs != null) {
                            Map<String, Object> defaultConfig = (Map<String, Object>) configs.get(TAG_DEFAULT);
                            if (defaultConfig != null) {
                                notifyConfigChange(defaultConfig, false);
                            }
                        }
                        Trace.i(TAG, "prepare " + mInfoKey + " config from cache used " + (SystemClock.elapsedRealtime() - start) + " ms");
                        return;
                    }
                } catch (IOException | ClassNotFoundException e) {
                    // A cache that cannot be read or deserialized is deleted, and the code falls
                    // through to parse the source instead.
                    cacheFile.delete();
                    Trace.e(TAG, "prepare " + mInfoKey + " config from cache error: exception " + e.getMessage());
                } finally {
                    StreamUtils.closeQuietly(inputStream);
                    StreamUtils.closeQuietly(fileInputStream);
                }
            }

            // An IOException from parsing or from writing the cache is only logged; defaults
            // notified before a failed write are kept.
            try {
                // first, resolve
                configs = mParser.parse(mFilePath);
                if (configs != null) {
                    Map<String, Object> defaultConfig = (Map<String, Object>) configs.get(TAG_DEFAULT);
                    if (defaultConfig != null) {
                        notifyConfigChange(defaultConfig, false);
                    }
                }
                // then, write cache file
                if (cacheFile.exists()) {
                    // The old cache is removed before the new one is written.
                    cacheFile.delete();
                }
                ObjectOutputStream outputStream = null;
                try {
                    outputStream = new ObjectOutputStream(new FileOutputStream(cacheFile));
                    // Values are written in the order the cache branch reads them, the long
                    // timestamp first and then the map.
                    outputStream.writeLong(sourceFile.lastModified());
                    outputStream.writeObject(configs);
                    outputStream.flush();
                    Trace.i(TAG, "prepare " + mInfoKey + " config from file used " + (SystemClock.elapsedRealtime() - start) + " ms");
                } finally {
                    StreamUtils.closeQuietly(outputStream);
                }
            } catch (IOException e) {
                Trace.e(TAG, "prepare " + mInfoKey + " config from file error: " + e.getMessage());
            }
            // This return is reached after parsing whether or not it succeeded, so the
            // precondition error log below is skipped.
            return;
        } while (false);

        Trace.e(TAG, msg.toString());
    }

}
