/*
 * Carries a numeric user id and a message for the TC_USER_JOINED protocol constant, packed to and
 * parsed from the accountId and msg keys.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.attachment.parser.IAttachmentField;
import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通道数据，用户加入通道回调
 */
public class TCUserJoinedAttachment extends TCBaseAttachment {

    public long userId;
    public String msg;

    public TCUserJoinedAttachment(){
        super(TCProtocol.TC_USER_JOINED);
    }

    public TCUserJoinedAttachment(long userId,String msg){
        this();
        this.userId = userId;
        this.msg = msg;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject data = super.packData();
        // put with a null msg removes the msg key rather than writing a JSON null, while the long
        // id is always written.
        data.put(IAttachmentField.ACCOUNT_ID,userId);
        data.put(IAttachmentField.MESSAGE,msg);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        // A missing accountId parses as 0 and a missing msg as an empty string.
        userId = data.optLong(IAttachmentField.ACCOUNT_ID);
        msg = data.optString(IAttachmentField.MESSAGE);
    }
}
