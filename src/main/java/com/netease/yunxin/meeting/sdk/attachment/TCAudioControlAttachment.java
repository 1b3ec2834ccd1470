/*
 * Mute message whose payload starts with the base controllerDeviceId and adds the mute value and
 * the operating and originating account ids.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class TCAudioControlAttachment extends TCBaseAttachment {

    public int muteStatus;

    public String operateUser;

    public String fromUser;

    public TCAudioControlAttachment() {
        super(TCProtocol.TC_AUDIO_CONTROL);
    }

    public TCAudioControlAttachment(int muteStatus,
                                    String operateUser, String fromUser) {
        // Chains to the no-arg constructor so the TC_AUDIO_CONTROL type is set before the fields
        // are filled.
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
        // Starting from super.packData keeps controllerDeviceId in the payload; audio is always
        // written, and the ids only when not null.
        JSONObject data = super.packData();
        data.put("audio", muteStatus);
        data.putOpt("operAccountId", operateUser);
        data.putOpt("fromAccountId", fromUser);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        // controllerDeviceId is not read back; missing keys give 0 or empty strings.
        muteStatus = data.optInt("audio");
        operateUser = data.optString("operAccountId");
        fromUser = data.optString("fromAccountId");
    }
}
