/*
 * Holds an incoming join-meeting request. parseData first lets the request base class read
 * requestId, then reads the nickname, the two mute flags, the meeting id and the password.
 * packData adds nothing to the base payload, so this class never writes these fields out.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 非TV端入会请求（下发解绑）
 */
public class TCJoinMeetingAttachment extends TCRequestAttachment {

    public boolean muteVideo;
    public String nick;
    public boolean muteAudio;
    public String meetingId;
    public String password;

    public TCJoinMeetingAttachment() {
        super(TCProtocol.TC_CONTROLLER_JOIN_MEETING);
    }

    public String getMeetingId() {
        return meetingId;
    }

    public String getNick() {
        return nick;
    }

    public String getPassword() {
        return password;
    }

    public boolean isMuteAudio() {
        return muteAudio;
    }

    public boolean isMuteVideo() {
        return muteVideo;
    }

    @Override
    public JSONObject packData() throws JSONException {
        return super.packData();
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        super.parseData(jsonObject);
        nick = jsonObject.optString("nickName");
        // optBoolean gives false when the key is missing or is not a boolean or boolean string, so
        // an integer 1 under "video" or "audio" reads as false.
        muteVideo = jsonObject.optBoolean("video");
        muteAudio = jsonObject.optBoolean("audio");
        meetingId = jsonObject.optString("meetingId");
        password = jsonObject.optString("password");
    }
}
