/*
 * Message whose payload is only the base controllerDeviceId; it reads nothing from incoming data.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class TCCloseMeetingAttachment extends TCBaseAttachment {

    public TCCloseMeetingAttachment() {
        super(TCProtocol.TC_CLOSE_MEETING);
    }

    @Override
    public JSONObject packData() throws JSONException {
        return super.packData();
    }

    /**
     * Nothing to parse, so incoming payloads leave the object unchanged.
     */
    @Override
    public void parseData(JSONObject data) {

    }

}
