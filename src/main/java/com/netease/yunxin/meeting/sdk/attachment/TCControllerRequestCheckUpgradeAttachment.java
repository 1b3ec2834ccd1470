/*
 * Message carrying a request id and an onlyCheckForce flag on top of controllerDeviceId; with only
 * a no-arg constructor, senders set the public fields before packing.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class TCControllerRequestCheckUpgradeAttachment extends TCBaseAttachment {

    public TCControllerRequestCheckUpgradeAttachment() {
        super(TCProtocol.TC_CONTROLLER_REQUEST_CHECK_UPGRADE);
    }

    public int requestId;

    public boolean onlyCheckForce;

    public int getRequestId() {
        return requestId;
    }

    public boolean onlyCheckForce() {
        return onlyCheckForce;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject data = super.packData();
        // Both values are primitives, so putOpt always writes them.
        data.putOpt("requestId", requestId);
        data.putOpt("onlyCheckForce", onlyCheckForce);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        // Missing keys give a request id of 0 and false for the flag.
        requestId = data.optInt("requestId");
        onlyCheckForce = data.optBoolean("onlyCheckForce");
    }
}
