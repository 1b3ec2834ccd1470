package com.netease.yunxin.meeting.sdk.attachment;

import org.json.JSONException;
import org.json.JSONObject;

public class TCRequestControllerSyncMembersAttachment extends TCBaseAttachment {

    public TCRequestControllerSyncMembersAttachment() {
        super(9);
    }

    @Override
    public JSONObject packData() throws JSONException {
        // There are no fields of its own. The payload is exactly what the base class packs.
        JSONObject jsonObject = super.packData();
        return jsonObject;
    }

    @Override
    public void parseData(JSONObject jsonObject) {
    }
}
