/*
 * Hands up message with source and operating account ids plus a HandsUp record nested as a handsUp
 * object. packData copies type, status and time out of the record, and parseData builds a new
 * HandsUp from the same inner keys.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;
import com.netease.yunxin.meeting.sdk.model.HandsUp;

import org.json.JSONException;
import org.json.JSONObject;

public class TCHandsUpAttachment extends TCBaseAttachment {

    public String fromUser;

    public HandsUp handsUp;

    public String operateUser;


    public TCHandsUpAttachment() {
        super(TCProtocol.TC_HANDS_UP);
    }

    public TCHandsUpAttachment(String fromAccountId, HandsUp handsUp, String operAccountId) {
        this();
        fromUser = fromAccountId;
        this.handsUp = handsUp;
        operateUser = operAccountId;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject data = super.packData();
        data.putOpt("fromAccountId", fromUser);
        data.putOpt("operAccountId", operateUser);
        // The nested object is always sent, empty when handsUp is null, so the receiver finds the
        // key either way.
        JSONObject handsUpObject = new JSONObject();
        if (handsUp != null) {
            handsUpObject.put("handsUpType", handsUp.getHandsUpType());
            handsUpObject.put("status", handsUp.getStatus());
            handsUpObject.put("handsUpTime", handsUp.getHandsUpTime());
        }
        data.putOpt("handsUp", handsUpObject);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        fromUser = data.optString("fromAccountId");
        operateUser = data.optString("operAccountId");
        JSONObject handsUpObject = data.optJSONObject("handsUp");
        // A missing or non-object handsUp keeps the current field; otherwise a fresh HandsUp
        // replaces it, with 0 for absent inner keys.
        if (handsUpObject != null) {
            handsUp = new HandsUp();
            handsUp.setHandsUpType(handsUpObject.optInt("handsUpType"));
            handsUp.setHandsUpTime(handsUpObject.optLong("handsUpTime"));
            handsUp.setStatus(handsUpObject.optInt("status"));
        }
    }

}
