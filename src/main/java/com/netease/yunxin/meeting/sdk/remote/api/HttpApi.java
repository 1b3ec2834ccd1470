/*
 * Client for the meeting server's HTTP endpoints. Every method returns immediately and does its
 * work on ThreadManager's task executor. The request URL is ServerConfig's base URL plus a path
 * constant. A JSONObject body is built, and HttpHelper.post sends it. Parsing happens only when
 * the code is 200 and a result exists; the model, or null, then goes with the throwable, code and
 * msg to BaseApi.invokeHttpCallback, which delivers it on the main thread. If building the body
 * fails, the error is logged and the request still goes out with the fields already added.
 */
package com.netease.yunxin.meeting.sdk.remote.api;

import android.os.Build;
import android.text.TextUtils;

import com.netease.yunxin.meeting.sdk.config.ServerConfig;
import com.netease.yunxin.meeting.sdk.constant.Constant;
import com.netease.yunxin.meeting.sdk.constant.TCProtocol;
import com.netease.yunxin.meeting.sdk.manager.ThreadManager;
import com.netease.yunxin.meeting.sdk.model.DeviceConfig;
import com.netease.yunxin.meeting.sdk.model.GlobalConfigResult;
import com.netease.yunxin.meeting.sdk.model.JoinMeetingResult;
import com.netease.yunxin.meeting.sdk.model.LoginResultModel;
import com.netease.yunxin.meeting.sdk.model.PairCodeInfo;
import com.netease.yunxin.meeting.sdk.model.account.AccountRequestModel;
import com.netease.yunxin.meeting.sdk.model.account.AccountResponseModel;
import com.netease.yunxin.meeting.sdk.remote.http.HttpHelper;
import com.netease.yunxin.meeting.sdk.usertrack.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpApi extends BaseApi {
    public static final String TAG = "HttpApi";
    /**
     * Each path is appended to ServerConfig.getBaseServerUrl() when the request runs, so a base
     * URL changed later applies to later calls.
     */
    public static final String LOGIN_API = "/v1/sdk/account/login";
    public static final String PAIR_CODE_GET_API = "/v2/sdk/account/createPairingCode";
    public static final String GET_ACCOUNT_API = "/v1/sdk/account/tv/accountInfo";
    public static final String JOIN_MEETING_API = "/v1/sdk/meeting/joinInfo";
    public static final String CREATE_MEETING_API = "/v1/sdk/meeting/create";
    public static final String MEMBER_LEAVE_MEETING_API =
            "/v1/sdk/meeting/delete";
    public static final String GLOBAL_CONFIG_API = "/v1/sdk/config/global";
    public static final String CHANGE_TV_NICKNAME_API = "/v1/sdk/account/changeNickname";


    /**
     * accountRequestModel must be non-null. Its fields are read inside the task, and a null there
     * throws before invokeHttpCallback is reached, so the callback is never called.
     */
    public static void getAccountInfo(final AccountRequestModel accountRequestModel,
            final HttpResultCallback<AccountResponseModel> callback) {
        ThreadManager.getInstance().getTaskExecutor().execute(() -> {
            String baseServerUrl = ServerConfig.getBaseServerUrl();
            String url = baseServerUrl + GET_ACCOUNT_API;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(UUID, accountRequestModel.uuid);
                jsonObject.put(DEVICE_TYPE, accountRequestModel.deviceType);
                jsonObject.put(OS, accountRequestModel.os);
                jsonObject.put(MANUFACTURER, accountRequestModel.manu);
            } catch (JSONException e) {
                LogUtil.e(TAG, "getAccountInfo JSONException" + e.getMessage());
            }

            // HttpHelper.post runs synchronously on the executor thread. Its HttpResult carries
            // either a throwable or a code, msg and result.
            HttpHelper.HttpResult httpResult = HttpHelper.post(url, null, jsonObject);
            int code = httpResult.code;
            AccountResponseModel r = null;
            // The result is cast to JSONObject. A 200 with no result still reaches onSuccess, but
            // with null data.
            if (code == 200 && httpResult.result != null) {
                r = BaseApi.jsonToAccountResponseModel((JSONObject) httpResult.result);
            }
            BaseApi.invokeHttpCallback(callback, httpResult.throwable, code, httpResult.msg, r);
        });
    }

    public static void fetchPairCode(String uuid, final HttpResultCallback<PairCodeInfo> callback) {
        ThreadManager.getInstance().getTaskExecutor().execute(() -> {
            String baseServerUrl = ServerConfig.getBaseServerUrl();
            String url = baseServerUrl + PAIR_CODE_GET_API;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(UUID, uuid);
                // Device details come from android.os.Build. OS is sent as the integer SDK level,
                // not a version name.
                jsonObject.put(MANUFACTURER, Build.MANUFACTURER);
                jsonObject.put(DEVICE_TYPE, Build.MODEL);
                jsonObject.put(OS, Build.VERSION.SDK_INT);
                JSONObject extra = new JSONObject();
                // The protocol version is nested inside an EXTRA object, not sent at the top
                // level.
                extra.put(TV_PROTOCOL_VERSION, TCProtocol.TV_PROTOCOL_VERSION);
                jsonObject.put(EXTRA, extra);
            } catch (JSONException e) {
                LogUtil.e(TAG, "fetchPairCode JSONException" + e.getMessage());
            }

            HttpHelper.HttpResult httpResult = HttpHelper.post(url, null, jsonObject);
            int code = httpResult.code;
            PairCodeInfo r = null;
            if (code == 200 && httpResult.result != null) {
                r = BaseApi.jsonToPairCodeInfo((JSONObject) httpResult.result);
            }
            BaseApi.invokeHttpCallback(callback, httpResult.throwable, code, httpResult.msg, r);
        });
    }

    public static void login(final HttpResultCallback<LoginResultModel> callback) {
        ThreadManager.getInstance().getTaskExecutor().execute(() -> {
            String baseUrl = ServerConfig.getBaseServerUrl();
            String url = baseUrl + LOGIN_API;
            // Posts with no JSON body at all.
            HttpHelper.HttpResult httpResult = HttpHelper.post(url, null, null);
            int code = httpResult.code;
            LoginResultModel r = null;
            if (code == 200 && httpResult.result != null) {
                r = BaseApi.jsonToLoginResultModel((JSONObject) httpResult.result);
            }
            invokeHttpCallback(callback, httpResult.throwable, code, httpResult.msg, r);
        });
    }

    public static void joinMeeting(String meetingId, String password, boolean muteVideo, boolean muteAudio,
            String nickName, final HttpResultCallback<JoinMeetingResult> callback) {
        ThreadManager.getInstance().getTaskExecutor().execute(() -> {
            String baseUrl = ServerConfig.getBaseServerUrl();
            String url = baseUrl + JOIN_MEETING_API;
            JSONObject jsonMap = new JSONObject();
            try {
                // org.json's put with a null value removes the key, so a null meetingId or
                // password is left out of the body rather than sent as null.
                jsonMap.put(MEETING_ID, meetingId);
                jsonMap.put(PASSWORD, password);
                // 1不打开，2打开
                jsonMap.put(VIDEO, muteVideo ? Constant.MuteStatus.MUTE_BY_SELF : Constant.MuteStatus.NO_MUTE);
                jsonMap.put(AUDIO, muteAudio ? Constant.MuteStatus.MUTE_BY_SELF : Constant.MuteStatus.NO_MUTE);
                jsonMap.put(NICK_NAME, nickName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpHelper.HttpResult httpResult = HttpHelper.post(url, null, jsonMap);
            int code = httpResult.code;
            JoinMeetingResult r = null;
            if (code == 200 && httpResult.result != null) {
                r = BaseApi.jsonToJoinMeetingResult((JSONObject) httpResult.result);
            }
            invokeHttpCallback(callback, httpResult.throwable, code, httpResult.msg, r);
        });
    }

    public static void createMeeting(boolean muteVideo, boolean muteAudio, String meetingId, String nickName,
            final HttpResultCallback<JoinMeetingResult> callback) {
        ThreadManager.getInstance().getTaskExecutor().execute(() -> {
            String baseUrl = ServerConfig.getBaseServerUrl();
            String url = baseUrl + CREATE_MEETING_API;
            JSONObject jsonMap = new JSONObject();
            try {
                // 1不打开，2打开
                jsonMap.put(VIDEO, muteVideo ? Constant.MuteStatus.MUTE_BY_SELF : Constant.MuteStatus.NO_MUTE);
                jsonMap.put(AUDIO, muteAudio ? Constant.MuteStatus.MUTE_BY_SELF : Constant.MuteStatus.NO_MUTE);
                jsonMap.put(NICK_NAME, nickName);
                // For creation the meeting id is optional. A null or empty id is omitted entirely
                // instead of being sent as "".
                if (!TextUtils.isEmpty(meetingId)) {
                    jsonMap.put(MEETING_ID, meetingId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HttpHelper.HttpResult httpResult = HttpHelper.post(url, null, jsonMap);
            int code = httpResult.code;
            JoinMeetingResult r = null;
            if (code == 200 && httpResult.result != null) {
                r = BaseApi.jsonToJoinMeetingResult((JSONObject) httpResult.result);
            }
            invokeHttpCallback(callback, httpResult.throwable, code, httpResult.msg, r);
        });
    }

    /**
     * The callback is raw-typed. onSuccess always receives null here, and success means only that
     * the code was 200.
     */
    public static void leaveMeeting(String accountId, String meetingId,
            final HttpResultCallback callback) {
        ThreadManager.getInstance().getTaskExecutor().execute(() -> {
            String baseUrl = ServerConfig.getBaseServerUrl();
            String url = baseUrl + MEMBER_LEAVE_MEETING_API;
            JSONObject jsonMap = new JSONObject();
            try {
                jsonMap.put(ACCOUNT_ID, accountId);
                jsonMap.put(MEETING_ID, meetingId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpHelper.HttpResult httpResult = HttpHelper.post(url, null, jsonMap);
            // The response body is not parsed at all, only the throwable, code and msg are used.
            invokeHttpCallback(callback, httpResult.throwable, httpResult.code, httpResult.msg,
                    null);
        });
    }


    public static void fetchGlobalConfig(final HttpResultCallback<GlobalConfigResult> callback) {
        ThreadManager.getInstance().getTaskExecutor().execute(() -> {
            String baseUrl = ServerConfig.getBaseServerUrl();
            String url = baseUrl + GLOBAL_CONFIG_API;
            JSONObject jsonMap = new JSONObject();
            try {
                jsonMap.put(DEVICE_TYPE, Build.MODEL);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HttpHelper.HttpResult httpResult = HttpHelper.post(url, null, jsonMap);
            int code = httpResult.code;
            GlobalConfigResult r = null;
            if (code == 200 && httpResult.result != null) {
                // The result is filled field by field. Keys missing from the response become 0 or
                // false through optInt and optBoolean.
                r = new GlobalConfigResult();
                r.focusSwitchInterval = ((JSONObject) httpResult.result).optInt("focusSwitchInterval");
                r.meetingRecordAudioEnable = ((JSONObject) httpResult.result).optBoolean("meetingRecordAudioEnable");
                r.meetingRecordVideoEnable = ((JSONObject) httpResult.result).optBoolean("meetingRecordVideoEnable");
                r.meetingRecordMode = ((JSONObject) httpResult.result).optInt("meetingRecordMode");
                JSONObject deviceConfig = ((JSONObject) httpResult.result).optJSONObject("deviceConfig");
                // A DeviceConfig is always attached, even when the response has no deviceConfig
                // object. In that case galleryPageSize and videoStreamCount stay at their defaults
                // rather than leaving r.deviceConfig null.
                DeviceConfig config = new DeviceConfig();
                if (deviceConfig != null) {
                    config.galleryPageSize = deviceConfig.optInt("galleryPageSize");
                    config.videoStreamCount = deviceConfig.optInt("videoStreamCount");
                }
                r.deviceConfig = config;
            }
            invokeHttpCallback(callback, httpResult.throwable, code, httpResult.msg, r);
        });
    }

    /**
     * Renames the account through the nickname endpoint. The Void callback's onSuccess always
     * receives null, since the response body is never parsed.
     */
    public static void modifyTVNickName(String nickName, final HttpResultCallback<Void> callback) {
        ThreadManager.getInstance().getTaskExecutor().execute(() -> {
            String baseUrl = ServerConfig.getBaseServerUrl();
            String url = baseUrl + CHANGE_TV_NICKNAME_API;
            JSONObject jsonMap = new JSONObject();
            try {
                jsonMap.put(NICKNAME, nickName);
            } catch (JSONException e) {
                LogUtil.e(TAG, "getAccountInfo JSONException" + e.getMessage());
            }

            HttpHelper.HttpResult httpResult = HttpHelper.post(url, null, jsonMap);
            invokeHttpCallback(callback, httpResult.throwable, httpResult.code, httpResult.msg,
                    null);
        });
    }
}
