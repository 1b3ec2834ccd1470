/*
 * Signals a lowered hand through its type alone: packData always returns a new empty JSON object
 * and parseData ignores its input.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 放下
 */
public class TCSelfUnHandsUpAttachment extends RoomCustomAttachment {

    public TCSelfUnHandsUpAttachment() {
        // 放下
        super(TCProtocol.TC_SELF_UN_HANDS_UP);
    }

    @Override
    public JSONObject packData() throws JSONException {
        return new JSONObject();
    }

    @Override
    public void parseData(JSONObject jsonObject) {
    }
}
