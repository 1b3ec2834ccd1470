/*
 * Carries a page-turn action as an int under "action", written with put and read back with optInt.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.Constant;
import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点播翻页
 */
public class TCTurnPageAttachment extends TCBaseAttachment {

    public int action;

    public TCTurnPageAttachment() {
        super(TCProtocol.TC_REQUEST_TURN_PAGE);
    }


    /**
     * Only an action equal to Constant.ACTION_TURN_PAGE_DOWN counts as down; any other value makes
     * this false.
     */
    public boolean isDown() {
        return action == Constant.ACTION_TURN_PAGE_DOWN;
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
