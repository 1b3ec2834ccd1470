/*
 * Packs feedback details (meeting id, channel id, device id, category and description) under the
 * TC_TV_FEED_BACK protocol constant. parseData reads the same five keys back, with strings
 * defaulting to empty and the channel id to 0.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.attachment.parser.IAttachmentField;
import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类中字段均是反馈中使用
 */
public class TVFeedbackAttachment extends TCBaseAttachment {

    public String meetId;
    /**
     * Boxed before putOpt, so it is always written, even as 0, while null string fields are left
     * out.
     */
    public long channelId;
    public String deviceId;
    public String category;
    public String des;

    public TVFeedbackAttachment(){
        super(TCProtocol.TC_TV_FEED_BACK);
    }

    public TVFeedbackAttachment(String meetId, long channelId, String deviceId, String category, String des) {
        this();
        this.meetId = meetId;
        this.channelId = channelId;
        this.deviceId = deviceId;
        this.category = category;
        this.des = des;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject data = super.packData();
        data.putOpt(IAttachmentField.MEETING_ID,meetId);
        data.putOpt(IAttachmentField.CHANNEL_ID,channelId);
        data.putOpt(IAttachmentField.DEVICE_ID,deviceId);
        data.putOpt(IAttachmentField.CATEGORY,category);
        data.putOpt(IAttachmentField.DESCRIPTION,des);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        // A key that was left out because its field was null comes back as an empty string, so
        // null does not survive a pack and parse.
        meetId = data.optString(IAttachmentField.MEETING_ID);
        channelId = data.optLong(IAttachmentField.CHANNEL_ID);
        deviceId = data.optString(IAttachmentField.DEVICE_ID);
        category = data.optString(IAttachmentField.CATEGORY);
        des = data.optString(IAttachmentField.DESCRIPTION);
    }
}
