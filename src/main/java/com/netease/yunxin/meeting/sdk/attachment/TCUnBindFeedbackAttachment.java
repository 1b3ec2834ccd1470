/*
 * Confirms an unbind and has no data of its own. packData returns only the base JSON and parseData
 * reads nothing, so the type is the whole message.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知非TVController绑定端解绑成功
 */
public class TCUnBindFeedbackAttachment extends TCBaseAttachment {

    public TCUnBindFeedbackAttachment() {
        super(TCProtocol.TC_UN_BIND_FEEDBACK);
    }

    @Override
    public JSONObject packData() throws JSONException {
        return super.packData();
    }

    @Override
    public void parseData(JSONObject jsonObject) {
    }
}
