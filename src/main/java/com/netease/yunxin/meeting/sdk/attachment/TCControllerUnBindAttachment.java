package com.netease.yunxin.meeting.sdk.attachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Type 11 TC unbind message. The body holds only controllerDeviceId, and incoming fields are
 * ignored.
 */
public class TCControllerUnBindAttachment extends TCBaseAttachment {

    public TCControllerUnBindAttachment() {
        super(11);
    }

    @Override
    public JSONObject packData() throws JSONException {
        return super.packData();
    }

    @Override
    public void parseData(JSONObject data) {

    }

}
