/*
 * Sends a blocking POST with HttpURLConnection and gathers the status code and reply body into an
 * HttpStackResponse, while the caller's thread waits for the whole exchange. doPost owns the
 * connection and disconnects it on every path, and read drains and closes the reply stream.
 */
package com.netease.lava.nertc.base.http;

import com.netease.lava.api.Trace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking HTTP for the layer's servers.
 */
public class HttpStack {

    public static class HttpStackResponse {
        public int code;
        public String result;

        @Override
        public String toString() {
            return "HttpStackResponse{code=" + code + ", result=" + result + "}";
        }
    }

    /**
     * Posts body with the headers; returns the status and the reply body, or null when no reply
     * came (connect or read failure, timeout).
     */
    public static HttpStackResponse doPost(String url, Map<String, String> headers, byte[] body, int timeout) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // The same timeout, in milliseconds, bounds both connecting and each read.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Try-with-resources closes the body stream before the response is requested; a null
            // body sends an empty POST.
            try (OutputStream out = connection.getOutputStream()) {
                if (body != null) {
                    out.write(body);
                }
            }
            HttpStackResponse response = new HttpStackResponse();
            response.code = connection.getResponseCode();
            // For status 400 and above the body sits on the error stream, which can be null when
            // the server sent none. result is then null while code still holds the status, so a
            // bare 404 gives code 404 and result null.
            InputStream in = response.code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            response.result = in == null ? null : read(in);
            return response;
        } catch (Exception e) {
            Trace.e("HttpStack", "post " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // The whole reply is buffered in memory and decoded as UTF-8, whatever charset the
            // server declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
