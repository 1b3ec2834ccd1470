/*
 * Builds configuration sources from a file or a server URL. A URL source loads its cached answer
 * while being constructed; unless that cache is fresh for this device, it then posts a fetch to a
 * shared background handler. The fetch parses the reply with the source's parser, passes the
 * result through apply and rewrites the cache. The cache stream order, fetch time then device info
 * then config map, must match between prepareConfig and fetch.
 */
package com.netease.lava.nertc.compat.info;

import com.netease.lava.api.Trace;
import com.netease.lava.nertc.base.device.StreamUtils;
import com.netease.lava.nertc.impl.SharedThread;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class CompatItemFactory {

    public static CompatItem fromFile(String filePath, CompatInfo info) {
        return new FileCompatItem(filePath, info);
    }

    /**
     * A source fetched from a config server. The last answer is cached in cacheDir with the device
     * it was fetched for; the cache is used at once, and a cache older than ttlMs (or made for
     * another device) is refreshed in the background.
     */
    public static CompatItem fromUrl(String url, String cacheDir, long ttlMs, CompatInfo info, String deviceInfo,
                                     boolean grayRelease) {
        return new UrlCompatItem(url, cacheDir, ttlMs, info, deviceInfo);
    }

    static class UrlCompatItem extends CompatItem {
        /**
         * Applies separately to connecting and to each read during fetch.
         */
        private static final int TIMEOUT_MS = 5000;

        private final String url;
        private final File cacheFile;
        private final long ttlMs;
        private final String deviceInfo;

        UrlCompatItem(String url, String cacheDir, long ttlMs, CompatInfo info, String deviceInfo) {
            super(info);
            this.url = url;
            // One cache file per source key, named after the key plus "_server_config" inside
            // cacheDir.
            this.cacheFile = new File(cacheDir, info.key + "_server_config");
            this.ttlMs = ttlMs;
            this.deviceInfo = deviceInfo;
            // Runs last, after every field it reads has been set, because it opens cacheFile and
            // may post a fetch that uses url and deviceInfo.
            prepareConfig();
        }

        @Override
        public void prepareConfig() {
            // Stays false for a missing, unreadable or other-device cache, and each of these leads
            // to a fetch.
            boolean fresh = false;
            if (cacheFile.isFile()) {
                FileInputStream fileIn = null;
                ObjectInputStream in = null;
                try {
                    fileIn = new FileInputStream(cacheFile);
                    in = new ObjectInputStream(fileIn);
                    // Read order must mirror the writes in fetch: a long timestamp, then the
                    // device string, then the config map.
                    long fetchedAt = in.readLong();
                    String cachedDevice = (String) in.readObject();
                    Map<String, Object> configs = (Map<String, Object>) in.readObject();
                    // A cache made for a different device, or with null on only one side, is
                    // ignored but kept until a successful fetch overwrites it.
                    if (deviceInfo == null ? cachedDevice == null : deviceInfo.equals(cachedDevice)) {
                        apply(configs);
                        // Example: with ttlMs of 86400000 and a cache written 2 hours ago, the
                        // cache is applied and no fetch is posted; at 25 hours it is still
                        // applied, then a fetch follows.
                        fresh = System.currentTimeMillis() - fetchedAt < ttlMs;
                    }
                } catch (IOException | ClassNotFoundException | ClassCastException e) {
                    // A corrupt or incompatible cache is removed so it is not read again, and
                    // fresh stays false, so a fetch follows.
                    cacheFile.delete();
                    Trace.e("Compat", "read " + mInfo.key + " cache error: " + e.getMessage());
                } finally {
                    StreamUtils.closeQuietly(in);
                    StreamUtils.closeQuietly(fileIn);
                }
            }
            if (!fresh) {
                // The network call always runs on the shared misc handler's thread, not on the
                // thread constructing the item.
                SharedThread.getMisc().getHandler().post(this::fetch);
            }
        }

        private void apply(Map<String, Object> configs) {
            if (configs == null) {
                return;
            }
            // A section missing from the map reaches notifyConfigChange as null.
            notifyConfigChange((Map<String, Object>) configs.get(TAG_DEFAULT), false);
            notifyConfigChange((Map<String, Object>) configs.get(TAG_EXTRA), true);
        }

        private void fetch() {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                // Any status other than 200 leaves the cache file and the configs already applied
                // as they are.
                if (connection.getResponseCode() != 200) {
                    Trace.e("Compat", "fetch " + mInfo.key + " config failed: " + connection.getResponseCode());
                    return;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        body.write(buf, 0, n);
                    }
                }
                // The body is fully buffered before parsing; a parser exception skips both apply
                // and the cache write.
                Map<String, Object> configs = mInfo.parser.parse(new ByteArrayInputStream(body.toByteArray()));
                apply(configs);
                File dir = cacheFile.getParentFile();
                if (dir != null && !dir.exists()) {
                    // If the directory cannot be made, the FileOutputStream below throws, and the
                    // catch further down logs that error.
                    dir.mkdirs();
                }
                ObjectOutputStream out = null;
                try {
                    out = new ObjectOutputStream(new FileOutputStream(cacheFile));
                    // Stamped with the write time, which the next prepareConfig compares against
                    // ttlMs.
                    out.writeLong(System.currentTimeMillis());
                    out.writeObject(deviceInfo);
                    out.writeObject(configs);
                } finally {
                    // Closing the object stream also closes the file stream beneath it.
                    StreamUtils.closeQuietly(out);
                }
                Trace.i("Compat", "fetched " + mInfo.key + " config");
            } catch (Exception e) {
                Trace.e("Compat", "fetch " + mInfo.key + " config error: " + e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
