/*
 * Meeting creation request that only the receiving side fills: parseData reads a nickname, two
 * mute flags and a meeting id, while packData adds nothing beyond TCRequestAttachment.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class TCCreateMeetingAttachment extends TCRequestAttachment {

    public String nick;

    public boolean muteVideo;

    public boolean muteAudio;

    public String meetingId;


    public TCCreateMeetingAttachment() {
        super(TCProtocol.TC_CONTROLLER_CREATE_MEETING);
    }

    public String getNick() {
        return nick;
    }

    public String getMeetingId() {
        return meetingId;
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
    public void parseData(JSONObject data) {
        // The parent's parseData runs first on the same object, then this class reads its own
        // keys.
        super.parseData(data);
        nick = data.optString("nickName");
        // The flags are read as booleans, so missing keys give false; a missing meeting id becomes
        // an empty string.
        muteVideo = data.optBoolean("video");
        muteAudio = data.optBoolean("audio");
        meetingId = data.optString("meetingId");
    }


}
