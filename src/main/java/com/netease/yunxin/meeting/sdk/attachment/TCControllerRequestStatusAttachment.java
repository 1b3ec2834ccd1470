/*
 * Request with no fields of its own: the payload is only controllerDeviceId and parsing reads
 * nothing.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class TCControllerRequestStatusAttachment extends TCBaseAttachment {

    public TCControllerRequestStatusAttachment() {
        super(TCProtocol.TC_CONTROLLER_REQUEST_STATUS);
    }

    @Override
    public JSONObject packData() throws JSONException {
        return super.packData();
    }

    /**
     * Incoming payloads leave the object unchanged.
     */
    @Override
    public void parseData(JSONObject data) {

    }

}
