/*
 * Room message reporting a user's screen sharing state as an int under screen_sharing, with the
 * user id under user_id.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.ServerProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenShareAttachment extends RoomCustomAttachment {

    public ScreenShareAttachment() {
        super(ServerProtocol.SCREEN_SHARE);
    }


    public String userId;

    public int state;

    public int getState() {
        return state;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject data = new JSONObject();
        data.putOpt("user_id", userId);
        // put always writes the state, while the user id above is dropped when null.
        data.put("screen_sharing", state);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        // Absent keys give an empty id and a state of 0.
        userId = data.optString("user_id");
        state = data.optInt("screen_sharing");
    }
}
