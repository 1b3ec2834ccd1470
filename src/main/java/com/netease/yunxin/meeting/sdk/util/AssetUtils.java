/*
 * Loads the server config JSON bundled in the app's assets as one UTF-8 string. It reads 1 KB
 * chunks into memory and closes the stream quietly in finally, whether or not reading failed.
 */
package com.netease.yunxin.meeting.sdk.util;

import android.content.Context;

import com.netease.yunxin.meeting.sdk.usertrack.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {

    public static final String TAG = "AssetUtils";

    /**
     * assets目录下的服务器配置，格式 {"meeting":{"serverUrl":"..."}}
     */
    public static final String SERVER_CONFIG_FILE = "server_config.json";

    /**
     * Returns "" when the file is missing or unreadable.
     */
    public static String getServerConfig(Context context) {
        InputStream is = null;
        try {
            is = context.getAssets().open(SERVER_CONFIG_FILE);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int len;
            while ((len = is.read(b)) != -1) {
                bos.write(b, 0, len);
            }
            // Decoding the whole byte array at once keeps multi-byte characters whole even when
            // they cross a 1 KB chunk boundary.
            return new String(bos.toByteArray(), "UTF-8");
        } catch (IOException e) {
            LogUtil.d(TAG, "getServerConfig IOException e = " + e.getMessage());
            return "";
        } finally {
            CommonUtil.closeQuietly(is);
        }
    }
}
