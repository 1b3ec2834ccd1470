/*
 * Sends the user's own audio mute state as an int under "audio". Unlike most types here, it
 * extends RoomCustomAttachment.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通用户（含主持人和管理员）主动静音
 */
public class TCSelfAudioControlAttachment extends RoomCustomAttachment {

    public int muteState;

    public TCSelfAudioControlAttachment() {
        super(TCProtocol.TC_SELF_AUDIO);
    }

    public TCSelfAudioControlAttachment(int muteState) {
        this();
        this.muteState = muteState;
    }

    public int getMuteStatus() {
        return muteState;
    }

    @Override
    public JSONObject packData() throws JSONException {
        // A fresh object is built instead of calling super.packData, so the payload holds only the
        // "audio" key.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("audio", muteState);
        return jsonObject;
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        muteState = jsonObject.optInt("audio");
    }
}
