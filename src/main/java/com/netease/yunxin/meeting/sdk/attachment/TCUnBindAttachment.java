/*
 * Carries an unbind command for the TV with an int action. It is written with put and read with
 * optInt, which returns 0 when the key is missing or not a number.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class TCUnBindAttachment extends TCBaseAttachment {

    public int action;

    public TCUnBindAttachment() {
        super(TCProtocol.TC_TV_UN_BIND);
    }

    public TCUnBindAttachment(int action) {
        this();
        this.action = action;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject jsonObject = super.packData();
        jsonObject.put("action", action);
        return jsonObject;
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        action = jsonObject.optInt("action");
    }
}
