/*
 * Carries an audio mute change in a room message: the mute value plus the operating and
 * originating user ids, sent as mute_audio, oper_user and from_user.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.ServerProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioControlAttachment extends RoomCustomAttachment {

    public AudioControlAttachment() {
        super(ServerProtocol.AUDIO_CONTROL);
    }

    public int muteStatus;

    public String operateUser;

    public String fromUser;

    public AudioControlAttachment(int muteStatus,
                                  String operateUser, String fromUser) {
        this();
        this.muteStatus = muteStatus;
        this.operateUser = operateUser;
        this.fromUser = fromUser;
    }

    public String getFromUser() {
        return fromUser;
    }

    public int getMuteStatus() {
        return muteStatus;
    }

    public String getOperateUser() {
        return operateUser;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject data = new JSONObject();
        // put is used for the int, so mute_audio is always written; putOpt skips either user id
        // when it is null.
        data.put("mute_audio", muteStatus);
        data.putOpt("oper_user", operateUser);
        data.putOpt("from_user", fromUser);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        // Missing keys read as 0 for the mute value and as an empty string, not null, for the ids.
        muteStatus = data.optInt("mute_audio");
        operateUser = data.optString("oper_user");
        fromUser = data.optString("from_user");
    }
}
