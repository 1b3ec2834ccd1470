/*
 * Turns the logtrace JSON object from the server reply into cid, uid, device id and an optional
 * NosToken; isValidate tells whether the result is usable.
 */
package com.netease.lava.nertc.interact;

import com.netease.yunxin.nos.sdk.NosToken;

import java.net.URLDecoder;

import org.json.JSONObject;

public class RtcLogTrace {

    public static final String KEY_LOG_TRACE_CID = "cid";

    public static final String KEY_LOG_TRACE_DEVICE_ID = "deviceid";

    public static final String KEY_LOG_TRACE_TOKEN_BUCKET = "bucket";

    public static final String KEY_LOG_TRACE_TOKEN_EXPIRE_AT = "expireAt";

    public static final String KEY_LOG_TRACE_TOKEN_INFO = "tokenInfo";

    public static final String KEY_LOG_TRACE_TOKEN_OBJECT_NAME = "objectName";

    public static final String KEY_LOG_TRACE_TOKEN_TOKEN = "token";

    public static final String KEY_LOG_TRACE_UID = "uid";

    public long cid;

    public String deviceId;

    public long uid;

    public NosToken tokenInfo;

    /**
     * Missing keys become 0 or the empty string through the opt getters, and tokenInfo stays null
     * when no tokenInfo object is present. Any exception, such as a malformed percent escape in
     * objectName, is printed and null is returned, so callers must handle null.
     */
    public static RtcLogTrace fromJson(JSONObject jsonObject) {
        try {
            RtcLogTrace rtcLogTrace = new RtcLogTrace();
            rtcLogTrace.cid = jsonObject.optLong(KEY_LOG_TRACE_CID);
            rtcLogTrace.uid = jsonObject.optLong(KEY_LOG_TRACE_UID);
            rtcLogTrace.deviceId = jsonObject.optString(KEY_LOG_TRACE_DEVICE_ID);
            JSONObject tokenObject = jsonObject.optJSONObject(KEY_LOG_TRACE_TOKEN_INFO);
            if (tokenObject != null) {
                NosToken nosToken = new NosToken();
                nosToken.setBucket(tokenObject.optString(KEY_LOG_TRACE_TOKEN_BUCKET));
                nosToken.setToken(tokenObject.optString(KEY_LOG_TRACE_TOKEN_TOKEN));
                // objectName is URL-decoded, for example a%2Fb becomes a/b.
                nosToken.setObjectName(URLDecoder.decode(tokenObject.optString(KEY_LOG_TRACE_TOKEN_OBJECT_NAME)));
                nosToken.setExpire(tokenObject.optInt(KEY_LOG_TRACE_TOKEN_EXPIRE_AT));
                rtcLogTrace.tokenInfo = nosToken;
            }
            return rtcLogTrace;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public long getCid() {
        return cid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public NosToken getTokenInfo() {
        return tokenInfo;
    }

    public long getUid() {
        return uid;
    }

    /**
     * Requires a nonzero cid and a token object; an empty token string inside that object still
     * passes.
     */
    public boolean isValidate() {
        return cid != 0 && tokenInfo != null;
    }
}
