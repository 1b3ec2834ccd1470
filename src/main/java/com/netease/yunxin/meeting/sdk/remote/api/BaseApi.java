/*
 * Holds the JSON field names shared by the HTTP layer, plus helpers that turn response JSON into
 * model objects. invokeHttpCallback is the single exit point for every request in HttpApi: it
 * first passes the result code to AuthManager's token check, then reports one outcome on the main
 * thread. The jsonTo* converters read fields with org.json opt* accessors, so missing keys become
 * "" or 0 instead of throwing. pairCodeToJson serializes a PairCodeInfo under the same keys that
 * jsonToPairCodeInfo reads.
 */
package com.netease.yunxin.meeting.sdk.remote.api;

import com.netease.yunxin.meeting.sdk.manager.AuthManager;
import com.netease.yunxin.meeting.sdk.model.JoinMeetingResult;
import com.netease.yunxin.meeting.sdk.model.LoginResultModel;
import com.netease.yunxin.meeting.sdk.model.PairCodeInfo;
import com.netease.yunxin.meeting.sdk.model.account.AccountResponseModel;
import com.netease.yunxin.meeting.sdk.util.HandlerUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApi {

    // http接口通用参数---开始
    public static final String NRTC_APP_KEY = "nrtcAppKey";
    public static final String IM_APP_KEY = "imAppKey";
    public static final String APP_KEY = "appKey";
    public static final String ACCOUNT_ID = "accountId";
    public static final String ACCOUNT_TOKEN = "accountToken";
    public static final String IM_ACCID = "imAccid";
    public static final String IM_TOKEN = "imToken";

    public static final String PAIRING_CODE = "pairingCode";
    public static final String UUID = "uuid";
    public static final String MANUFACTURER = "manu";
    public static final String OS = "os";
    public static final String DEVICE_TYPE = "deviceType";
    public static final String EXTRA = "extra";
    public static final String PAIRING_CODE_EXPIRE = "pairingCodeExpire";
    public static final String TV_PROTOCOL_VERSION = "tvProtocolVersion";
    public static final String NICK_NAME = "nickName";


    public static final String MEETING_ID = "meetingId";
    public static final String AUDIO_ALL_MUTE = "audioAllMute";

    public static final String AV_ROOM_CNAME = "avRoomCName";
    public static final String AV_ROOM_UID = "avRoomUid";
    public static final String AV_ROOM_CID = "avRoomCid";
    public static final String ROOM_CHECK_SUM = "avRoomCheckSum";
    public static final String SIP_CID = "sipCid";
    public static final String MEETING_DURATION = "duration";
    public static final String MEETING_SDK_VERSION = "meetingSdkVersion";

    public static final String CREATE_TIME = "createTime";
    public static final String ACTION = "action";
    public static final String MEETING = "meeting";
    public static final String SETTINGS = "settings";
    public static final String AUDIO = "audio";
    public static final String MSG = "msg";
    public static final String RET = "ret";
    public static final String MEMBERS = "members";
    public static final String DEVICE_ID = "deviceId";
    public static final String NICKNAME = "nickname";
    public static final String CODE = "code";
    public static final String ROLE_TYPE = "roleType";
    public static final String VIDEO = "video";
    public static final String HANDS_UP_TYPE = "handsUpType";
    public static final String HANDS_UP_STATUS = "status";
    public static final String HANDS_UP_TIME = "handsUpTime";
    public static final String HANDS_UPS = "handsUps";
    public static final String SETTINGS_ALLOW_SELF_AUDIO_ON = "allowSelfAudioOn";
    public static final String SETTINGS_ATTENDEE_AUDIO_OFF = "attendeeAudioOff";
    public static final String SCREEN_SHARERS_ACCOUNT_ID = "screenSharersAccountId";
    public static final String HOST_ACCOUNT_ID = "hostAccountId";
    public static final String FOCUS_ACCOUNT_ID = "focusAccountId";
    public static final String SUBJECT = "subject";
    public static final String PASSWORD = "password";
    public static final String CLIENT_TYPE = "clientType";
    public static final String TV_TYPE = "1";
    /**
     * Written by pairCodeToJson and read back by jsonToPairCodeInfo. It is not among the keys
     * HttpApi sends in its request bodies.
     */
    public static final String TIMESTAMP_KEY = "time_stamp_key";


    /**
     * invokeHttpCallback calls exactly one of these per request, always on the main thread.
     */
    public interface HttpResultCallback<T> {
        void onSuccess(T data);

        void onFailed(int code, String msg);

        void onException(Throwable exception);
    }

    /**
     * A non-null throwable wins over any code. Otherwise code 200 means success even when data is
     * null, as with leaveMeeting. Any other code goes to onFailed with msg. For example, throwable
     * null and code 401 gives onFailed(401, msg).
     */
    public static <T> void invokeHttpCallback(final HttpResultCallback<T> callback, Throwable throwable, int code, String
            msg, T data) {
        // Runs on the caller's thread for every result, even when no callback was supplied.
        AuthManager.getInstance().checkTokenIllegality(code);
        if (callback == null) {
            return;
        }
        // The outcome is posted to the main thread, so callbacks may touch views.
        HandlerUtil.post2MainThread(() -> {
            if (throwable != null) {
                callback.onException(throwable);
            } else if (code == 200) {
                callback.onSuccess(data);
            } else {
                callback.onFailed(code, msg);
            }
        });
    }

    public static LoginResultModel jsonToLoginResultModel(JSONObject result) {
        if (result == null) {
            return null;
        }
        // optString yields "" for absent keys, so every LoginResultModel field is non-null even on
        // a partial response.
        return new LoginResultModel(result.optString(APP_KEY), result.optString(ACCOUNT_ID),
                result.optString(ACCOUNT_TOKEN), result.optString(NICKNAME), result.optString(IM_APP_KEY),
                result.optString(IM_ACCID), result.optString(IM_TOKEN), result.optString(NRTC_APP_KEY));
    }

    public static PairCodeInfo jsonToPairCodeInfo(JSONObject result) {
        if (result == null) {
            return null;
        }
        // has() is checked because optLong would give 0 for a missing key. Without the key, the
        // parse time from System.currentTimeMillis is used instead.
        long timestamp = result.has(TIMESTAMP_KEY) ? result.optLong(TIMESTAMP_KEY) : System.currentTimeMillis();
        return new PairCodeInfo(result.optString(PAIRING_CODE), result.optLong(PAIRING_CODE_EXPIRE), timestamp);
    }

    public static AccountResponseModel jsonToAccountResponseModel(JSONObject result) {
        if (result == null) {
            return null;
        }
        return new AccountResponseModel(result.optString(IM_ACCID), result.optString(IM_TOKEN),
                result.optString(PAIRING_CODE), result.optLong(PAIRING_CODE_EXPIRE), result.optString(ACCOUNT_ID),
                result.optString(ACCOUNT_TOKEN), result.optString(APP_KEY));
    }

    public static JoinMeetingResult jsonToJoinMeetingResult(JSONObject result) {
        if (result == null) {
            return null;
        }
        // Missing numeric fields default to 0: optInt with an explicit 0 for AUDIO_ALL_MUTE, and
        // optLong's own 0 for the uid, duration and create time.
        return new JoinMeetingResult(result.optString(MEETING_ID), result.optInt(AUDIO_ALL_MUTE, 0),
                result.optString(AV_ROOM_CNAME), result.optString(AV_ROOM_CID), result.optString(ROOM_CHECK_SUM),
                result.optLong(AV_ROOM_UID), result.optLong(MEETING_DURATION), result.optLong(CREATE_TIME));
    }

    /**
     * Returns "" both for a null input and when building the JSON fails, so callers cannot tell
     * these cases apart.
     */
    public static String pairCodeToJson(PairCodeInfo pairCodeInfo) {
        if (pairCodeInfo == null) {
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            json.put(PAIRING_CODE, pairCodeInfo.getPairingCode());
            json.put(PAIRING_CODE_EXPIRE, pairCodeInfo.getPairingCodeExpireTime());
            json.put(TIMESTAMP_KEY, pairCodeInfo.getTimeStamp() * 1000);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
