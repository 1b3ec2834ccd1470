/*
 * Host audio control message that extends RoomCustomAttachment directly rather than
 * TCBaseAttachment, so its payload has no controllerDeviceId. It carries a mute value, an
 * allowSelfAudioOn value, and the operating and originating account ids.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class TCHostAudioControlAttachment extends RoomCustomAttachment {


    public int muteStatus;

    public int allowSelfAudioOn;

    public String operateUser;

    public String fromUser;

    public TCHostAudioControlAttachment() {
        super(TCProtocol.TC_HOST_AUDIO);
    }

    public TCHostAudioControlAttachment(int muteStatus,
                                        int allowSelfAudioOn,
                                        String operateUser, String fromUser) {
        // this() sets the TC_HOST_AUDIO type before the fields are assigned.
        this();
        this.muteStatus = muteStatus;
        this.allowSelfAudioOn = allowSelfAudioOn;
        this.operateUser = operateUser;
        this.fromUser = fromUser;
    }

    public int getAllowSelfAudioOn() {
        return allowSelfAudioOn;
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
        // Both ints go through put and are always written; the account ids are dropped when null.
        data.put("audio", muteStatus);
        data.put("allowSelfAudioOn", allowSelfAudioOn);
        data.putOpt("operAccountId", operateUser);
        data.putOpt("fromAccountId", fromUser);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        // Absent keys read as 0 for the ints and as empty strings for the ids.
        muteStatus = data.optInt("audio");
        allowSelfAudioOn = data.optInt("allowSelfAudioOn");
        operateUser = data.optString("operAccountId");
        fromUser = data.optString("fromAccountId");
    }
}
