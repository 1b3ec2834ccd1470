/*
 * Room message about a raised hand: the from and operating user ids, plus a HandsUp record read
 * from a nested hands_up object when one arrives.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.ServerProtocol;
import com.netease.yunxin.meeting.sdk.model.HandsUp;

import org.json.JSONException;
import org.json.JSONObject;

public class HandsUpAttachment extends RoomCustomAttachment {

    public HandsUpAttachment() {
        super(ServerProtocol.HANDS_UP);
    }

    public String fromUser;

    public HandsUp handsUp;

    public String operateUser;

    public String getFromUser() {
        return fromUser;
    }

    public HandsUp getHandsUp() {
        return handsUp;
    }

    public String getOperateUser() {
        return operateUser;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject data = new JSONObject();
        // Only the two user ids go out, and putOpt drops either one when it is null.
        data.putOpt("from_user", fromUser);
        data.putOpt("oper_user", operateUser);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        fromUser = data.optString("from_user");
        operateUser = data.optString("oper_user");
        JSONObject handsUpObject = data.optJSONObject("hands_up");
        // Without a hands_up object the current handsUp value is kept, possibly null; when the
        // object is present, each missing inner key defaults to 0.
        if (handsUpObject != null) {
            handsUp = new HandsUp();
            handsUp.setHandsUpType(handsUpObject.optInt("handsUpType"));
            handsUp.setHandsUpTime(handsUpObject.optLong("handsUpTime"));
            handsUp.setStatus(handsUpObject.optInt("status"));
        }
    }
}
