package com.netease.yunxin.report.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class HttpClient {
    public static final int TIMEOUT_MS = 10 * 1000;

    /**
     * Posts the body gzipped. Any HTTP status gives a response; a network failure throws.
     */
    public static HttpResponse post(String url, Map<String, String> headers, byte[] body) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(body);
        }
        byte[] data = bytes.toByteArray();

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            connection.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }

            HttpResponse response = new HttpResponse();
            response.code = connection.getResponseCode();
            InputStream in = response.code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                try (InputStream input = in) {
                    ByteArrayOutputStream result = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = input.read(buffer)) != -1) {
                        result.write(buffer, 0, len);
                    }
                    response.body = result.toString("UTF-8");
                }
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }

    public static class HttpResponse {
        public int code;
        public String body;

        @Override
        public String toString() {
            return "code : " + code + " , body : " + body;
        }
    }
}
