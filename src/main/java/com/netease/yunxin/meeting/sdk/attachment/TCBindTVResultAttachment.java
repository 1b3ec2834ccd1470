/*
 * Carries a result code with the local meeting state on top of controllerDeviceId. The filling
 * constructor copies nickname, room uid, mute values, focus flag and meeting id from a
 * MeetingSetupInfo, and the host id from MeetingMembersManager, at construction time, while
 * packData adds the device id at send time. parseData reads every field back, including
 * meetingToken and deviceId.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.NEMeetingSDK;
import com.netease.yunxin.meeting.sdk.constant.TCProtocol;
import com.netease.yunxin.meeting.sdk.manager.DeviceManager;
import com.netease.yunxin.meeting.sdk.manager.MeetingMembersManager;
import com.netease.yunxin.meeting.sdk.model.MeetingSetupInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class TCBindTVResultAttachment extends TCBaseAttachment {

    public int code;

    public long avRoomUid;

    public String nick;

    public int muteVideo;

    public int muteAudio;

    public boolean isFocus;

    public String masterUserId;

    public int status;

    public String meetingID;

    public String msg;

    public String userId;

    public String meetingToken;

    public String deviceId;

    public int showType;


    public TCBindTVResultAttachment() {
        super(TCProtocol.TC_BIND_TV_RESULT);
    }

    /**
     * setupInfo must not be null, since each getter is called on it directly; the host id is
     * captured now, not when the message is sent.
     */
    public TCBindTVResultAttachment(int code, MeetingSetupInfo setupInfo, int status, String msg, String userId,
                                    int showType) {
        this();
        this.code = code;
        avRoomUid = setupInfo.getAvRoomUid();
        nick = setupInfo.getNick();
        muteVideo = setupInfo.getMuteVideo();
        muteAudio = setupInfo.getMuteAudioStatus();
        isFocus = setupInfo.isFocus();
        masterUserId = MeetingMembersManager.getInstance().getMasterUserId();
        this.status = status;
        meetingID = setupInfo.getMeetingId();
        this.msg = msg;
        this.userId = userId;
        this.showType = showType;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject data = super.packData();
        data.put("code", code);
        data.put("avRoomUid", avRoomUid);
        // With put, a null nick or host id leaves that key out rather than writing null.
        data.put("nickName", nick);
        data.put("video", muteVideo);
        data.put("audio", muteAudio);
        // The boolean travels as 1 or 0 and is read back as true only for exactly 1.
        data.put("isFocus", isFocus ? 1 : 0);
        data.put("hostAccountId", masterUserId);
        data.put("status", status);
        data.putOpt("meetingId", meetingID);
        data.putOpt("msg", msg);
        data.putOpt("accountId", userId);
        data.putOpt("showType", showType);
        // Taken from DeviceManager for the application on every pack, not from the deviceId field,
        // which only parseData fills.
        data.putOpt("deviceId", DeviceManager.getInstance().getDeviceID(NEMeetingSDK.getInstance().getApplication()));
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        // Missing keys read as 0, 0L, false or an empty string.
        code = data.optInt("code");
        avRoomUid = data.optLong("avRoomUid");
        nick = data.optString("nickName");
        muteVideo = data.optInt("video");
        muteAudio = data.optInt("audio");
        isFocus = data.optInt("isFocus") == 1;
        masterUserId = data.optString("hostAccountId");
        status = data.optInt("status");
        meetingID = data.optString("meetingId");
        msg = data.optString("msg");
        userId = data.optString("accountId");
        meetingToken = data.optString("meetingToken");
        deviceId = data.optString("deviceId");
        showType = data.optInt("showType");
    }
}
