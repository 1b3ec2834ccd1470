/*
 * Performs blocking HTTP POST requests with HttpURLConnection and unpacks the server's
 * code/msg/ret JSON envelope. post drives the whole sequence: it opens the connection and sets
 * timeouts and HTTPS, then merges the SDK's common headers with the caller's. Next it logs the
 * request with accountToken removed, writes the body, reads the reply only on HTTP 200, and always
 * disconnects. Failures are never thrown to the caller; they are recorded in the returned
 * HttpResult.
 */
package com.netease.yunxin.meeting.sdk.remote.http;

import android.text.TextUtils;

import com.netease.yunxin.meeting.sdk.NEMeetingSDK;
import com.netease.yunxin.meeting.sdk.manager.DeviceManager;
import com.netease.yunxin.meeting.sdk.usertrack.util.LogUtil;
import com.netease.yunxin.meeting.sdk.util.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public class HttpHelper {

    public static final String TAG = "HttpHelper";

    public static final String CHARSET = "UTF-8";

    public static final String CODE_RESPONSE_KEY = "code";
    public static final String MSG_RESPONSE_KEY = "msg";
    public static final String RET_RESPONSE_KEY = "ret";
    // 读取数据超时 ms
    public static final int READ_TIMEOUT = 30 * 1000;

    // 连接超时 ms
    public static final int CONNECT_TIMEOUT = 30 * 1000;

    /**
     * Get请求
     */
    public static final String REQUEST_METHOD_GET = "GET";

    /**
     * Post请求
     */
    public static final String REQUEST_METHOD_POST = "POST";

    /**
     * SSL协议名
     */
    public static final String SSL_PROTOCOL = "TLS";
    


    /**
     * Only a JSONObject body gets a JSON Content-Type; String and byte[] bodies get no
     * Content-Type here.
     */
    public static <T> void buildJsonHeader(HttpURLConnection urlConnection, T data) {
        if (data instanceof JSONObject) {
            // json
            urlConnection.setRequestProperty("Content-Type", "application/json");
        }
    }

    /**
     * openConnection does not connect yet, which lets the method, timeouts and headers be set
     * before the request goes out.
     */
    public static HttpURLConnection buildHttpURLConnection(String url, String method) throws IOException {
        URL urlRequest = new URL(url);
        HttpURLConnection urlConnection = (HttpURLConnection) urlRequest.openConnection();
        urlConnection.setRequestMethod(method);
        return urlConnection;
    }

    /**
     * Caller headers are applied later, in post; this step sets only the method, timeouts, HTTPS
     * and Content-Type.
     */
    public static <T> HttpURLConnection buildPost(String url, Map<String, String> header, T data) throws IOException {
        HttpURLConnection urlConnection = buildHttpURLConnection(url, REQUEST_METHOD_POST);
        configUrlConnection(urlConnection);
        buildJsonHeader(urlConnection, data);
        return urlConnection;
    }

    /**
     * Accepts a String, a byte[] or a JSONObject, encoding text as UTF-8 (for example "abc"
     * becomes 3 bytes). null or any other type writes nothing and raises no error.
     */
    public static <T> void postData(HttpURLConnection urlConnection, T data) throws IOException {
        if (urlConnection == null) {
            return;
        }
        byte[] postData = null;
        if (data instanceof String) {
            postData = ((String) data).getBytes(CHARSET);
        } else if (data instanceof byte[]) {
            postData = (byte[]) data;
        } else if(data instanceof JSONObject){
            String str = data.toString();
            postData = str.getBytes(CHARSET);
        }
        if (postData == null) {
            return;
        }

        OutputStream outputStream = null;
        try {
            outputStream = urlConnection.getOutputStream();
            outputStream.write(postData);
            outputStream.flush();
        } finally {
            // The stream is closed even when write fails, and the IOException still reaches the
            // caller.
            CommonUtil.closeQuietly(outputStream);
        }
    }



    /**
     * putAll runs after the common headers are gathered, so a caller entry with the same key, for
     * example accountId, replaces the SDK value.
     */
    public static Map<String, String> buildHeader(HttpURLConnection urlConnection, Map<String, String> header) {
        Map<String, String> headerParam = getCommonHeader();
        if (header != null) {
            headerParam.putAll(header);
        }
        return headerParam;
    }


    /**
     * Has no effect on plain HTTP connections. On HTTPS it applies the process-wide default socket
     * factory, and any error is printed rather than rethrown.
     */
    public static void configHttps(HttpURLConnection urlConnection) {
        if (!(urlConnection instanceof HttpsURLConnection)) {
            return;
        }
        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urlConnection;
        try {
            SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
            httpsURLConnection.setSSLSocketFactory(factory);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the method already set, so it must run after setRequestMethod. doOutput must be
     * enabled before postData asks for the output stream.
     */
    public static void configUrlConnection(HttpURLConnection urlConnection) {
        urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
        urlConnection.setReadTimeout(READ_TIMEOUT);
        urlConnection.setUseCaches(false);
        String requestMethod = urlConnection.getRequestMethod();
        if(REQUEST_METHOD_POST.equals(requestMethod)){
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
        }

        configHttps(urlConnection);
    }

    public static <T> HttpResult<JSONObject> post(String url, Map<String, String> header, T data) {
        HttpResult<JSONObject> result = new HttpResult<>();
        HttpURLConnection urlConnection = null;
        String jsonStr = null;
        try {
            urlConnection = buildPost(url, header, data);
            Map<String, String> headerMap = buildHeader(urlConnection, header);
            if (headerMap != null) {
                for (String key : headerMap.keySet()) {
                    if (!TextUtils.isEmpty(key)) {
                        urlConnection.setRequestProperty(key, headerMap.get(key));
                    }
                }
            }
            urlConnection.setRequestProperty("charset", CHARSET);
            // 日志中不输出账号令牌
            Map<String, List<String>> loggedProperties = new HashMap<>(urlConnection.getRequestProperties());
            loggedProperties.remove("accountToken");
            LogUtil.d(TAG,"header : "+ loggedProperties.toString());
            // headerMap is never null here because buildHeader always returns a fresh map.
            Map<String, String> loggedHeader = new HashMap<>(headerMap);
            loggedHeader.remove("accountToken");
            LogUtil.d(TAG,"url : "+ url + " request, " + "header : " + loggedHeader.toString()
                    + ", body : " + (data != null ? data.toString() : null));
            postData(urlConnection, data);
            // getResponseCode sends the request and waits for the status, so this call blocks the
            // calling thread for up to the timeouts.
            result.code = urlConnection.getResponseCode();
            // Any status other than 200 is returned as the code itself (for example 404), with msg
            // and result left null.
            if (result.code == HttpURLConnection.HTTP_OK) {
                jsonStr = readString(urlConnection);
            }
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // A body replaces the HTTP status with the envelope code; optInt gives 0 when
                // "code" is missing.
                result.code = jsonObject.optInt(CODE_RESPONSE_KEY);
                result.msg = jsonObject.optString(MSG_RESPONSE_KEY);
                result.result = jsonObject.optJSONObject(RET_RESPONSE_KEY);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.throwable = e;
        } finally {
            // Runs whether or not the request succeeded, so connections are released on every
            // path.
            disconnectQuietly(urlConnection);
        }
        // 打印返回结果
        LogUtil.d(TAG,"url : "+ url + " response, " + "result : " + result.toString());
        return result;
    }

    public static void disconnectQuietly(HttpURLConnection urlConnection) {
        if (urlConnection == null) {
            return;
        }
        urlConnection.disconnect();
    }

    /**
     * Returns a new mutable map on each call, so buildHeader can add to it without affecting later
     * requests. It includes the login token, which is why post strips accountToken before logging.
     */
    public static Map<String, String> getCommonHeader() {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("clientType", "1");
        headerMap.put("meetingSdkVersion", "1.5.2");
        headerMap.put("appKey", NEMeetingSDK.getInstance().getAppKey());
        headerMap.put("accountId", NEMeetingSDK.getInstance().getLoginAccountId());
        headerMap.put("accountToken",NEMeetingSDK.getInstance().getLoginAccountToken());
        headerMap.put("deviceId", DeviceManager.getInstance().getDeviceID(NEMeetingSDK.getInstance().getApplication()));
        return headerMap;
    }

    /**
     * Collects every byte before decoding as UTF-8, so a multi-byte character split across two
     * 4096-byte reads still decodes correctly.
     */
    public static String readString(HttpURLConnection urlConnection) throws IOException {
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        try {
            is = urlConnection.getInputStream();
            bos = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int len;
            while ((len = is.read(b)) != -1) {
                bos.write(b, 0, len);
            }
            return new String(bos.toByteArray(), CHARSET);
        } finally {
            CommonUtil.closeQuietly(is);
            CommonUtil.closeQuietly(bos);
        }
    }

    /**
     * code holds the HTTP status, or the envelope code once a body was parsed. throwable is
     * non-null only when post caught an exception.
     */
    public static class HttpResult<T> {
        public int code;
        public String msg;
        public T result;
        public Throwable throwable;

        @Override
        public String toString() {
            return "[" +
                    "code : " + code + " , "+
                    "msg : " + msg + " , "+
                    "err : " + throwable + " , "+
                    "ret : " + result + "]";
        }
    }
}
