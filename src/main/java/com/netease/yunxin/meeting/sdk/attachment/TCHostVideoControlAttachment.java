/*
 * Carries a host's change to a member's video mute state under the TC_HOST_VIDEO type. The
 * three-argument constructor fills the status and both account ids; packData adds them to the base
 * JSON and parseData restores them from the same keys.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主持人（管理员）控制成员视频
 */
public class TCHostVideoControlAttachment extends TCBaseAttachment {

    public int muteStatus;
    public String operateUser;
    public String fromUser;

    public TCHostVideoControlAttachment() {
        super(TCProtocol.TC_HOST_VIDEO);
    }

    public TCHostVideoControlAttachment(int muteStatus, String operateUser, String fromUser) {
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
        JSONObject jsonObject = super.packData();
        // muteStatus goes out as a plain int under "video". It is read back with optInt, so a
        // missing key reads as 0.
        jsonObject.put("video", muteStatus);
        // Null account ids are left out by putOpt, and on parsing they come back as empty strings,
        // not null.
        jsonObject.putOpt("operAccountId", operateUser);
        jsonObject.putOpt("fromAccountId", fromUser);
        return jsonObject;
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        muteStatus = jsonObject.optInt("video");
        operateUser = jsonObject.optString("operAccountId");
        fromUser = jsonObject.optString("fromAccountId");
    }
}
