/*
 * Request that sends only the base controllerDeviceId and reads nothing from incoming payloads.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class TCControllerRequestUpgradeAttachment extends TCBaseAttachment {

    public TCControllerRequestUpgradeAttachment() {
        super(TCProtocol.TC_CONTROLLER_REQUEST_UPGRADE);
    }

    @Override
    public JSONObject packData() throws JSONException {
        return super.packData();
    }

    /**
     * With no fields to fill, parsing leaves the object unchanged.
     */
    @Override
    public void parseData(JSONObject data) {

    }

}
