/*
 * Sends meeting operations (control messages, closing a meeting, nickname changes, host and member
 * actions, meeting-info queries) as JSON bodies over the IM passthrough channel rather than plain
 * HTTP. Each public method builds its body, then hands it to PassthroughHelper.requestByIM
 * together with its path constant and a SimpleIMRequestCallback. That callback unpacks the
 * code/msg/ret reply, has AuthManager check the code, and reports the outcome through
 * invokeHttpCallback. A JSONException while building a body is only printed, and the request is
 * still sent with whatever keys were already added.
 */
package com.netease.yunxin.meeting.sdk.remote.api;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.passthrough.model.PassthroughProxyData;
import com.netease.yunxin.meeting.sdk.manager.AuthManager;
import com.netease.yunxin.meeting.sdk.model.MeetingInfo;
import com.netease.yunxin.meeting.sdk.remote.nim.PassthroughHelper;
import com.netease.yunxin.meeting.sdk.usertrack.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NimApi extends BaseApi{
    public static final String TAG = "NimApi";

    /**
     * 会议控制接口
     */
    public static final String CONTROL_API = "v1/sdk/controller/control";

    /**
     * 关闭房间接口
     */
    public static final String MASTER_CLOSE_MEETING_API = "v1/sdk/meeting/delete";

    /**
     * 修改昵称接口
     */
    public static final String MODIFY_MEETING_NICK_API = "v1/sdk/meeting/member/modify";

    /**
     * 主持人修改成员信息
     */
    public static final String MASTER_REPORT_ACTION_API = "v1/sdk/meeting/control/host";

    /**
     * 成员修改自己信息
     */
    public static final String MEMBER_REPORT_ACTION_API = "v1/sdk/meeting/control/member";

    /**
     * 获取会议信息
     */
    public static final String GET_MEETING_INFO_API = "v1/sdk/meeting/info";

    /**
     * putOpt skips a null key or value, so a null nextAccid or data simply leaves that field out
     * of the body.
     */
    public static void control(String nextAccid, JSONObject data,HttpResultCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.putOpt("toAccountId",nextAccid);
            body.putOpt("data",data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PassthroughHelper.requestByIM(CONTROL_API,body,null,new SimpleIMRequestCallback<Object>(CONTROL_API,callback));
    }

    public static void hostCloseMeetingByIM(String meetingId,HttpResultCallback callback){
        JSONObject body = new JSONObject();
        try {
            body.put("meetingId",meetingId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PassthroughHelper.requestByIM(MASTER_CLOSE_MEETING_API,body,null,new SimpleIMRequestCallback<Object>(MASTER_CLOSE_MEETING_API,callback));
    }

    public static void updateNickByIM(String nick,String meetingId,HttpResultCallback callback){
        JSONObject body = new JSONObject();
        try {
            body.put("meetingId",meetingId);
            body.put("nickName",nick);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PassthroughHelper.requestByIM(MODIFY_MEETING_NICK_API,body,null,new SimpleIMRequestCallback<Object>(MODIFY_MEETING_NICK_API,callback));
    }

    /**
     * Wraps the single account into a one-element list and delegates, so both overloads send the
     * same body shape.
     */
    public static void hostUpdateOtherByIM(String meetingId,int meetingOption,String accountId,HttpResultCallback callback){
        ArrayList<String> members = new ArrayList<>();
        members.add(accountId);
        hostUpdateOtherByIM(meetingId,meetingOption,members,callback);
    }

    public static void hostUpdateOtherByIM(String meetingId,int meetingOption,ArrayList<String> members,HttpResultCallback callback){
        JSONObject body = new JSONObject();
        try {
            body.put("meetingId",meetingId);
            // With a null list the body carries only meetingId and action, and no members key at
            // all.
            if(members != null) {
                JSONArray jsonMembers = new JSONArray(members);
                body.put("members",jsonMembers);
            }
            body.put("action",meetingOption);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PassthroughHelper.requestByIM(MASTER_REPORT_ACTION_API,body,null,new SimpleIMRequestCallback<Object>(MASTER_REPORT_ACTION_API,callback));
    }

    public static void reportSelfActionByIM(String meetingId, int meetingOption, HttpResultCallback callback){
        JSONObject body = new JSONObject();
        try {
            body.put("action",meetingOption);
            body.put("meetingId",meetingId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PassthroughHelper.requestByIM(MEMBER_REPORT_ACTION_API,body,null,new SimpleIMRequestCallback<Object>(MEMBER_REPORT_ACTION_API,callback));

    }

    /**
     * The callback is typed to MeetingInfo, so unlike the other methods the ret object is turned
     * into a model instance.
     */
    public static void queryMeetingInfoByIM(String meetingId,long avRoomUid,HttpResultCallback<MeetingInfo> callback){
        JSONObject body = new JSONObject();
        try {
            body.putOpt("meetingId",meetingId);
            // Only a positive uid is sent; 0 or a negative value leaves avRoomUid out of the body.
            if (avRoomUid > 0) {
                body.putOpt("avRoomUid", avRoomUid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PassthroughHelper.requestByIM(GET_MEETING_INFO_API,body,null
                ,new SimpleIMRequestCallback<MeetingInfo>(GET_MEETING_INFO_API,callback){
                    @Override
                    public MeetingInfo pareJson(JSONObject object) throws JSONException {
                        MeetingInfo meetingInfo = MeetingInfo.pareJson(object);

                        // The meetingId that was requested is stamped onto the parsed object,
                        // whatever the reply's ret holds.
                        meetingInfo.setMeetingId(meetingId);
                        return meetingInfo;
                    }
                });
    }

    /**
     * Adapts the IM passthrough result to an HttpResultCallback. The path is kept only for log
     * messages, and ret is built through the overridable pareJson.
     */
    public static class SimpleIMRequestCallback<T> implements RequestCallback<PassthroughProxyData> {
        public String path;
        public HttpResultCallback<T> httpResultCallback;

        public SimpleIMRequestCallback(String path, HttpResultCallback<T> httpResultCallback) {
            this.path = path;
            this.httpResultCallback = httpResultCallback;
        }

        @Override
        public void onSuccess(PassthroughProxyData result) {
            // A reply without a body is reported as code -1, with no error, message or result.
            if (result.getBody() == null) {
                invokeHttpCallback(httpResultCallback, null, -1,null,null);
            } else {
                T ret = null;
                String msg = null;
                int code = -1;
                Exception err = null;
                try {
                    JSONObject jsonObject = new JSONObject(result.getBody());
                    // A reply that lacks "code" is treated as -1, the same value used for an empty
                    // body.
                    code = jsonObject.optInt("code", -1);
                    msg = jsonObject.optString("msg");
                    JSONObject jsonRet = jsonObject.optJSONObject("ret");
                    // ret is parsed only when it is a JSON object; otherwise the callback receives
                    // null.
                    if (jsonRet != null) {
                        ret = pareJson(jsonRet);
                    }
                } catch (Exception e) {
                    err = e;
                    LogUtil.e(TAG, "path : " + path, e);
                }
                // Runs on every body-carrying reply, including the error path, with the code as
                // parsed.
                AuthManager.getInstance().checkTokenIllegality(code);
                invokeHttpCallback(httpResultCallback, err, code,msg,ret);
            }
        }

        /**
         * The default yields null, so callbacks created without an override always receive a null
         * result even when ret is present.
         */
        public T pareJson(JSONObject jsonObject) throws JSONException{
            return null;
        }

        @Override
        public void onFailed(int code) {
            LogUtil.e(TAG, "request im failed , path : " + path + ", code : " + code);
            // The IM layer's failure code is passed through unchanged as the result code.
            invokeHttpCallback(httpResultCallback, null, code, null, null);
        }

        @Override
        public void onException(Throwable exception) {
            LogUtil.e(TAG, "request im exception , path : " + path , exception);
            // Exceptions are reported with code 0 and the throwable as the error.
            invokeHttpCallback(httpResultCallback, exception, 0, null, null);
        }
    }
}
