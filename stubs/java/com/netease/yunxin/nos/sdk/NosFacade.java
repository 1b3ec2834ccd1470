package com.netease.yunxin.nos.sdk;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Stand-in for the upload SDK: posts a file to the cloud's upload endpoint and hands back the URL
 * the cloud answers. The host is the cloud.server setting.
 */
public class NosFacade {
    public static final String TAG = "NosFacade";
    public static final String SERVER = "https://nos.example";
    public static final String UPLOAD_PATH = "/nos/upload";
    public static NosComponent component;

    /**
     * Only the first component counts.
     */
    public static synchronized void setupOnce(NosComponent nosComponent, boolean https) {
        if (component == null) {
            component = nosComponent;
        }
    }

    /**
     * Uploads on the calling thread and calls back before returning.
     */
    public static void uploadSync(String sdkType, String ver, String filePath, String key, Object user, UploadCallback callback) {
        File file = new File(filePath);
        String name = new File(key).getName();
        HttpURLConnection connection = null;
        try {
            String server = System.getProperty("cloud.server", SERVER);
            connection = (HttpURLConnection) new URL(server + UPLOAD_PATH + "?name=" + URLEncoder.encode(name, "UTF-8")).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("sdktype", sdkType);
            connection.setRequestProperty("sdkver", ver);
            if (component != null && component.appKey != null) {
                connection.setRequestProperty("appkey", component.appKey);
            }
            long total = file.length();
            connection.setFixedLengthStreamingMode(total);
            long sent = 0;
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    sent += len;
                    callback.onProgress(user, sent, total);
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = "";
            if (in != null) {
                try (InputStream input = in) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = input.read(buffer)) != -1) {
                        bytes.write(buffer, 0, len);
                    }
                    body = bytes.toString("UTF-8");
                }
            }
            String url = code == 200 ? new JSONObject(body).optString("url") : "";
            log(Log.INFO, "upload " + name + " , code : " + code + " , body : " + body);
            if (url.isEmpty()) {
                callback.onFailure(user, code, body);
            } else {
                callback.onSuccess(user, url);
            }
        } catch (Exception e) {
            log(Log.ERROR, "upload " + name + " failed : " + e);
            callback.onFailure(user, -1, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void log(int priority, String msg) {
        if (component != null && component.logCallback != null) {
            component.logCallback.log(priority, TAG, msg);
        } else {
            Log.println(priority, TAG, msg);
        }
    }
}
