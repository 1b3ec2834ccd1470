package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message with no data of its own, of type TC_TV_REQUEST_CONTROLLER_MEMBER_CHANGE. The type set
 * by the constructor is its whole meaning: packData adds nothing to the base JSON and parseData
 * reads nothing.
 */
public class TCRequestControllerSyncMembersAttachment extends TCBaseAttachment {

    public TCRequestControllerSyncMembersAttachment() {
        super(TCProtocol.TC_TV_REQUEST_CONTROLLER_MEMBER_CHANGE);
    }

    @Override
    public JSONObject packData() throws JSONException {
        return super.packData();
    }

    @Override
    public void parseData(JSONObject jsonObject) {
    }
}
