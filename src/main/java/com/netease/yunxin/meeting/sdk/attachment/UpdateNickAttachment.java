/*
 * Server-side counterpart of the TC nickname message: a user id and nickname under the UPDATE_NICK
 * server protocol constant, using the snake_case user_id and nick keys. CustomAttachParser creates
 * an empty instance for that type.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.attachment.parser.IAttachmentField;
import com.netease.yunxin.meeting.sdk.constant.ServerProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通道数据，对adapter修改昵称
 */
public class UpdateNickAttachment extends TCBaseAttachment {

    public String userId;
    public String nickName;

    public UpdateNickAttachment() {
        super(ServerProtocol.UPDATE_NICK);
    }

    /**
     * Nickname comes before user id in the arguments, the reverse of the field order.
     */
    public UpdateNickAttachment(String nickName, String userId) {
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
        data.putOpt(IAttachmentField.SERVER_USER_ID, userId);
        data.putOpt(IAttachmentField.SERVER_NICK, nickName);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        // Missing keys read as empty strings.
        userId = data.optString(IAttachmentField.SERVER_USER_ID);
        nickName = data.optString(IAttachmentField.SERVER_NICK);
    }
}
