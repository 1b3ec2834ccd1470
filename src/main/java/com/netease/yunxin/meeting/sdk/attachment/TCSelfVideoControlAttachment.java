/*
 * Carries the user's own video mute state as an int under "video", added to the base JSON.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  自己控制视频静音
 */
public class TCSelfVideoControlAttachment extends TCBaseAttachment {

    public int muteStatus;

    public TCSelfVideoControlAttachment() {
        super(TCProtocol.TC_SELF_VIDEO);
    }

    public TCSelfVideoControlAttachment(int muteStatus) {
        this();
        this.muteStatus = muteStatus;
    }


    public int getMuteStatus() {
        return muteStatus;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject jsonObject = super.packData();
        jsonObject.put("video", muteStatus);
        return jsonObject;
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        // A missing or non-numeric value parses as 0, so the earlier muteStatus is always
        // overwritten rather than kept.
        muteStatus = jsonObject.optInt("video");
    }
}
