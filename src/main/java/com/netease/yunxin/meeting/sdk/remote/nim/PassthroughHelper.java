/*
 * Sends HTTP-style requests through the IM SDK's passthrough proxy. createHeader copies the common
 * HTTP header map into a JSON object. requestByIM lays caller-supplied headers over that object,
 * turns header and body into strings and logs them. It then hands a PassthroughProxyData to
 * PassthroughService.httpProxy. The response comes back on a wrapper callback that logs successful
 * bodies and passes each outcome on to the caller's callback when one is given.
 */
package com.netease.yunxin.meeting.sdk.remote.nim;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.passthrough.PassthroughService;
import com.netease.nimlib.sdk.passthrough.model.PassthroughProxyData;
import com.netease.yunxin.meeting.sdk.remote.http.HttpHelper;
import com.netease.yunxin.meeting.sdk.usertrack.util.LogUtil;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PassthroughHelper {

    public static final String TAG = "PassthroughHelper";

    /**
     * 构建header
     */
    public static JSONObject createHeader() {
        // Null or empty keys are skipped, so they never reach the JSON header; a null value goes
        // to put, which in org.json removes the key instead of storing it.
        JSONObject jsonObject = new JSONObject();
        Map<String, String> commonHeader = HttpHelper.getCommonHeader();
        // A JSONException ends the copy early, and the header built up to that point is still
        // returned.
        try {
            Iterator iterator = commonHeader.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                if (!TextUtils.isEmpty(key)) {
                    Object value = commonHeader.get(key);
                    jsonObject.put(key, value);
                }
            }
        } catch (JSONException e) {
            LogUtil.d(TAG, "createHeader exception = " + e.getMessage());
        }
        return jsonObject;
    }

    /**
     * 通过 IM 透传代理发送请求
     */
    public static void requestByIM(String path, JSONObject body, JSONObject otherHeader,
                                   RequestCallback<PassthroughProxyData> imRequestCallback) {
        // Caller headers go in after the common ones, so a key in both takes the caller's value
        // (common a=1, other a=2 gives a=2); putOpt skips a null value and leaves the common entry
        // as it was.
        JSONObject header = createHeader();
        if (otherHeader != null) {
            Iterator<String> keys = otherHeader.keys();
            try {
                while (keys.hasNext()) {
                    String key = keys.next();
                    header.putOpt(key, otherHeader.opt(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        final String headerInfo = header != null ? header.toString() : null;
        // A null body is sent as a null body string rather than as an empty JSON object.
        final String bodyInfo = body != null ? body.toString() : null;
        LogUtil.d(TAG, "request path : " + path + ", header : " + headerInfo + ", body : " + bodyInfo);
        // Wraps the caller's callback so that successful responses are logged with their path;
        // failures and exceptions are forwarded without logging, and a null imRequestCallback
        // means the outcome is dropped.
        RequestCallback<PassthroughProxyData> proxyCallback = new RequestCallback<PassthroughProxyData>() {
            @Override
            public void onSuccess(PassthroughProxyData param) {
                LogUtil.d(TAG, "response path : " + path + ", ret : " + param.getBody());
                if (imRequestCallback != null) {
                    imRequestCallback.onSuccess(param);
                }
            }

            @Override
            public void onFailed(int code) {
                if (imRequestCallback != null) {
                    imRequestCallback.onFailed(code);
                }
            }

            @Override
            public void onException(Throwable exception) {
                if (imRequestCallback != null) {
                    imRequestCallback.onException(exception);
                }
            }
        };
        PassthroughProxyData proxyData = new PassthroughProxyData(path, headerInfo, bodyInfo);
        // The call only registers proxyCallback and returns; the result arrives later through that
        // callback.
        NIMClient.getService(PassthroughService.class).httpProxy(proxyData).setCallback(proxyCallback);
    }
}
