/*
 * Message with no data of its own; packing yields just controllerDeviceId and parsing does
 * nothing.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class TCControllerUnBindAttachment extends TCBaseAttachment {

    public TCControllerUnBindAttachment() {
        super(TCProtocol.TC_CONTROLLER_UN_BIND);
    }

    @Override
    public JSONObject packData() throws JSONException {
        // Returns the base payload unchanged.
        return super.packData();
    }

    @Override
    public void parseData(JSONObject data) {

    }

}
