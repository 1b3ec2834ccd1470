/*
 * Message naming one account under operAccountId alongside the base controllerDeviceId, built from
 * an account for sending or empty for parsing.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class TCChangeHostAttachment extends TCBaseAttachment {

    public String operateUser;

    public TCChangeHostAttachment() {
        super(TCProtocol.TC_UPDATE_HOST);
    }

    public TCChangeHostAttachment(String account) {
        this();
        // The account given here is what packData sends as operAccountId.
        operateUser = account;
    }

    public String getOperateUser() {
        return operateUser;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject data = super.packData();
        data.putOpt("operAccountId", operateUser);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        // An absent key yields an empty string rather than null.
        operateUser = data.optString("operAccountId");
    }
}
