/*
 * Mirrors the joined message for the TC_USER_LEAVE protocol constant: a numeric user id and a
 * message, packed under the accountId and msg keys.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.attachment.parser.IAttachmentField;
import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通道数据，用户离开通道回调
 */
public class TCUserLeavedAttachment extends TCBaseAttachment {

    public long userId;
    public String msg;

    public TCUserLeavedAttachment(){
        super(TCProtocol.TC_USER_LEAVE);
    }

    public TCUserLeavedAttachment(long userId,String msg){
        this();
        this.userId = userId;
        this.msg = msg;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject data = super.packData();
        // The long id is always written; put with a null msg drops the key instead.
        data.put(IAttachmentField.ACCOUNT_ID,userId);
        data.put(IAttachmentField.MESSAGE,msg);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        // Absent keys parse to 0 and an empty string, and the id is read with optLong, so it stays
        // a number after a round trip.
        userId = data.optLong(IAttachmentField.ACCOUNT_ID);
        msg = data.optString(IAttachmentField.MESSAGE);
    }


}
