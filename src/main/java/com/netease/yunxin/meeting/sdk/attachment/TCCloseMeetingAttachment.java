package com.netease.yunxin.meeting.sdk.attachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Type 14 TC message with no body beyond controllerDeviceId. Incoming data is ignored.
 */
public class TCCloseMeetingAttachment extends TCBaseAttachment {

    public TCCloseMeetingAttachment() {
        super(14);
    }

    @Override
    public JSONObject packData() throws JSONException {
        return super.packData();
    }

    @Override
    public void parseData(JSONObject data) {

    }

}
