/*
 * Broadcasts one user's screen-sharing state in the AV room, pairing an account id with an int
 * state under "accountId" and "screenSharing".
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AV房间内广播屏幕共享状态结果及参数
 */
public class TCScreenShareAttachment extends TCBaseAttachment {
    public String userId;
    public int state;

    public TCScreenShareAttachment() {
        super(TCProtocol.TC_SCREEN_SHARE);
    }

    public TCScreenShareAttachment(String userId, int state) {
        this();
        this.userId = userId;
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject jsonObject = super.packData();
        // A null userId drops the key, while the state is always written.
        jsonObject.putOpt("accountId", userId);
        jsonObject.put("screenSharing", state);
        return jsonObject;
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        userId = jsonObject.optString("accountId");
        // A missing state parses as 0 and a missing account as an empty string.
        state = jsonObject.optInt("screenSharing");
    }
}
