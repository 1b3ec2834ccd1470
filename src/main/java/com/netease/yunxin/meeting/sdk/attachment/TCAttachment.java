/*
 * Room message that reads source and target account ids and keeps the nested data object as
 * received.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.ServerProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class TCAttachment extends RoomCustomAttachment {

    public TCAttachment() {
        super(ServerProtocol.TC);
    }

    public String fromAccountId;

    public String toAccountId;

    public JSONObject data;

    public JSONObject getData() {
        return data;
    }

    public String getFromAccountId() {
        return fromAccountId;
    }

    @Override
    public JSONObject packData() throws JSONException {
        // Packing yields an empty payload object; none of the three fields are written.
        return new JSONObject();
    }

    @Override
    public void parseData(JSONObject data) {
        fromAccountId = data.optString("fromAccountId");
        toAccountId = data.optString("toAccountId");
        // this is needed because the parameter shadows the field; the result is null when data is
        // missing or is not an object.
        this.data = data.optJSONObject("data");
    }
}
