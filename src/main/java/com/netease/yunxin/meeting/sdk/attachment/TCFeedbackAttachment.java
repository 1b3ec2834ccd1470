/*
 * Message carrying a feedback phone number, category, description and time value, read and written
 * under the same key names.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class TCFeedbackAttachment extends TCBaseAttachment {

    public String phone;

    public String category;

    public String description;

    public long time;

    /**
     * No filling constructor exists, so senders set the public fields before packing.
     */
    public TCFeedbackAttachment() {
        super(TCProtocol.TC_FEED_BACK);
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public String getPhone() {
        return phone;
    }

    public long getTime() {
        return time;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject data = super.packData();
        data.putOpt("phone", phone);
        data.putOpt("category", category);
        data.putOpt("description", description);
        // time is a long, so putOpt always writes it, while the null strings above are dropped.
        data.putOpt("time", time);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        // Missing strings become empty and a missing time becomes 0L.
        phone = data.optString("phone");
        category = data.optString("category");
        description = data.optString("description");
        time = data.optLong("time");
    }
}
