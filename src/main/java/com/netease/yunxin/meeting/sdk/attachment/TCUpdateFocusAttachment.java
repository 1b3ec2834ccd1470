/*
 * Sets or clears focus on the current page and names the operating account, under the
 * TC_UPDATE_SPEAKER type.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  设置当前页面为焦点页面
 */
public class TCUpdateFocusAttachment extends TCBaseAttachment {

    public boolean isFocus;
    public String operateUser;

    public TCUpdateFocusAttachment() {
        super(TCProtocol.TC_UPDATE_SPEAKER);
    }

    public TCUpdateFocusAttachment(boolean isFocus, String operateUser) {
        this();
        this.isFocus = isFocus;
        this.operateUser = operateUser;
    }

    public String getOperateUser() {
        return operateUser;
    }

    public boolean isFocus() {
        return isFocus;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject jsonObject = super.packData();
        // isFocus is written as a JSON boolean, not as 1 or 0, and read with optBoolean, so a
        // numeric 1 from another sender reads as false.
        jsonObject.put("isFocus", isFocus);
        // A null operator is left out of the payload and comes back as an empty string.
        jsonObject.putOpt("operAccountId", operateUser);
        return jsonObject;
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        isFocus = jsonObject.optBoolean("isFocus");
        operateUser = jsonObject.optString("operAccountId");
    }
}
