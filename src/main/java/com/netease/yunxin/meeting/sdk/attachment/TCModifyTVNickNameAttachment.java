/*
 * Sends a new nickname for the set-top box under the TC_MODIFY_TV_NICKNAME type. No constructor
 * fills the field, so it is set directly.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * eva更新机顶盒端nick
 */
public class TCModifyTVNickNameAttachment extends TCBaseAttachment {
    public String nickName;

    public TCModifyTVNickNameAttachment() {
        super(TCProtocol.TC_MODIFY_TV_NICKNAME);
    }

    public String getNickName() {
        return nickName;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject jsonObject = super.packData();
        // A null nickName is left out of the payload, and a missing key parses back as an empty
        // string.
        jsonObject.putOpt("nickName", nickName);
        return jsonObject;
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        nickName = jsonObject.optString("nickName");
    }
}
