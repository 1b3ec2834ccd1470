/*
 * Signals a raised hand. The type given to the RoomCustomAttachment constructor carries the
 * meaning, and the payload is an empty JSON object.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举手
 */
public class TCSelfHandsUpAttachment extends RoomCustomAttachment {

    public TCSelfHandsUpAttachment() {
        // 举手
        super(TCProtocol.TC_SELF_HANDS_UP);
    }

    @Override
    public JSONObject packData() throws JSONException {
        return new JSONObject();
    }

    @Override
    public void parseData(JSONObject jsonObject) {
    }
}
