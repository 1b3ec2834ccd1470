/*
 * Reports the TV's current state to a controller: nickname, mute flags, focus, host account,
 * status, meeting id, message, account and device id. The constructor copies these from a
 * MeetingSetupInfo and the members manager when the object is built. packData serializes them,
 * plus a device id looked up at pack time. parseData fills every field, including meetingToken and
 * deviceId, which only it sets.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.NEMeetingSDK;
import com.netease.yunxin.meeting.sdk.constant.TCProtocol;
import com.netease.yunxin.meeting.sdk.manager.DeviceManager;
import com.netease.yunxin.meeting.sdk.manager.MeetingMembersManager;
import com.netease.yunxin.meeting.sdk.model.MeetingSetupInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TvController 获取Tv端状态信息
 */
public class TCRequestTVStatusResultAttachment extends TCBaseAttachment {

    public String nick;
    public int muteVideo;
    public int muteAudio;
    public boolean isFocus;
    public String masterUserId;
    public int status;
    public String meetingID;
    public String msg;
    public String userId;

   /**
     * 会议token
     */
    public String meetingToken;

    /**
     * 设备id
     */
    public String deviceId;

    public TCRequestTVStatusResultAttachment() {
        super(TCProtocol.TC_CONTROLLER_REQUEST_STATUS_RESULT);
    }

    /**
     * meetingInfo must not be null, because it is dereferenced straight away. The host id is read
     * once here, so later host changes are not reflected in this object.
     */
    public TCRequestTVStatusResultAttachment(MeetingSetupInfo meetingInfo, int status, String msg, String userId) {
        this();
        nick = meetingInfo.getNick();
        muteVideo = meetingInfo.getMuteVideo();
        muteAudio = meetingInfo.getMuteAudioStatus();
        isFocus = meetingInfo.isFocus();
        masterUserId = MeetingMembersManager.getInstance().getMasterUserId();
        this.status = status;
        meetingID = meetingInfo.getMeetingId();
        this.msg = msg;
        this.userId = userId;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject jsonObject = super.packData();
        // put with a null nick or masterUserId removes the key instead of storing JSON null, so
        // those keys may be absent.
        jsonObject.put("nickName", nick);
        jsonObject.put("video", muteVideo);
        jsonObject.put("audio", muteAudio);
        // Focus is sent as 1 or 0, and parseData maps only 1 back to true, so a missing key or any
        // other number reads as false.
        jsonObject.put("isFocus", isFocus ? 1 : 0);
        jsonObject.put("hostAccountId", masterUserId);
        jsonObject.put("status", status);
        jsonObject.putOpt("meetingId", meetingID);
        jsonObject.putOpt("msg", msg);
        jsonObject.putOpt("accountId", userId);
        // The device id is fetched from DeviceManager on every pack, not taken from the deviceId
        // field.
        jsonObject.putOpt("deviceId", DeviceManager.getInstance().getDeviceID(NEMeetingSDK.getInstance().getApplication()));
        return jsonObject;
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        nick = jsonObject.optString("nickName");
        muteVideo = jsonObject.optInt("video");
        muteAudio = jsonObject.optInt("audio");
        isFocus = (jsonObject.optInt("isFocus") == 1);
        masterUserId = jsonObject.optString("hostAccountId");
        status = jsonObject.optInt("status");
        meetingID = jsonObject.optString("meetingId");
        msg = jsonObject.optString("msg");
        userId = jsonObject.optString("accountId");
        meetingToken = jsonObject.optString("meetingToken");
        deviceId = jsonObject.optString("deviceId");
    }
}
