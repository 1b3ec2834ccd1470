/*
 * Carries a focus flag and the operating user under the UPDATE_SPEAKER server protocol constant,
 * using the snake_case is_focus and oper_user keys. CustomAttachParser creates an empty instance
 * for that type before the data is read in.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.attachment.parser.IAttachmentField;
import com.netease.yunxin.meeting.sdk.constant.ServerProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateFocusAttachment extends TCBaseAttachment {
    public boolean isFocus;
    public String operateUser;

    public UpdateFocusAttachment(){
        super(ServerProtocol.UPDATE_SPEAKER);
    }

    public UpdateFocusAttachment(boolean isFocus, String operateUser) {
        this();
        this.isFocus = isFocus;
        this.operateUser = operateUser;
    }

    public String getOperateUser() {
        return operateUser;
    }

    public boolean isFocus() {
        return isFocus;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject data = super.packData();
        // The boolean is always written; a null operateUser is skipped by putOpt.
        data.put(IAttachmentField.SERVER_IS_FOCUS,isFocus);
        data.putOpt(IAttachmentField.SERVER_OPER_USER,operateUser);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        // A missing is_focus parses as false and a missing oper_user as an empty string.
        isFocus = data.optBoolean(IAttachmentField.SERVER_IS_FOCUS);
        operateUser = data.optString(IAttachmentField.SERVER_OPER_USER);
    }
}
