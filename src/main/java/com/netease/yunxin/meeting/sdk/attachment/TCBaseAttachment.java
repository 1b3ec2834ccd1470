/*
 * Base for messages whose payload always starts with the paired controller's device id.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.manager.BindManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TCBaseAttachment extends RoomCustomAttachment {
    public TCBaseAttachment(int type) {
        super(type);
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject data = new JSONObject();
        // Read from BindManager on each pack; with put, a null id leaves the key out.
        data.put("controllerDeviceId", BindManager.getInstance().getPairedControllerDeviceId());
        return data;
    }

}
