/*
 * Carries a user id and a nickname under the TC_UPDATE_NICK protocol constant, written by packData
 * and read back by parseData with the camelCase accountId and nickName keys.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.attachment.parser.IAttachmentField;
import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通道数据，对adapter修改昵称
 */
public class TCUpdateNickAttachment extends TCBaseAttachment {

    public String userId;
    public String nickName;

    public TCUpdateNickAttachment(){
        super(TCProtocol.TC_UPDATE_NICK);
    }

    public TCUpdateNickAttachment(String nickName,String userId){
        this();
        this.nickName = nickName;
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject data = super.packData();
        // putOpt skips a null value, so an unset field leaves its key out of the payload entirely.
        data.putOpt(IAttachmentField.ACCOUNT_ID,userId);
        data.putOpt(IAttachmentField.NICK_NAME,nickName);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        // A missing key reads as an empty string rather than null, so neither field is null after
        // parsing.
        userId = data.optString(IAttachmentField.ACCOUNT_ID);
        nickName = data.optString(IAttachmentField.NICK_NAME);
    }
}
