package com.netease.nimlib.network.http.client;

import android.content.Context;

import com.netease.nimlib.TimeoutConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the IM SDK's internals (absent here): a small HTTP client that POSTs form parameters
 * in the background and calls back with the reply.
 */
public class HttpClient {

    public interface Callback {
        void onResponse(String result, int responseCode, Throwable exception);
    }

    private static final HttpClient INSTANCE = new HttpClient();
    private ExecutorService executor;

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "nim-http");
                t.setDaemon(true);
                return t;
            });
        }
    }

    public void request(String url, Map<String, String> params, Callback callback) {
        executor.execute(() -> {
            HttpURLConnection conn = null;
            try {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getValue() == null) {
                        continue;
                    }
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(TimeoutConfig.getInstance().getConnectTimeout());
                conn.setReadTimeout(TimeoutConfig.getInstance().getRequestTimeout());
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = conn.getResponseCode();
                InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                if (in != null) {
                    try (InputStream i = in) {
                        i.transferTo(buf);
                    }
                }
                callback.onResponse(buf.toString("UTF-8"), code, null);
            } catch (Exception e) {
                callback.onResponse(null, 0, e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }
}
