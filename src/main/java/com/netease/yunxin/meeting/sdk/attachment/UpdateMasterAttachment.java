/*
 * Carries only the operating user under the UPDATE_MASTER server protocol constant, stored under
 * the oper_user key; CustomAttachParser creates an empty instance for that type.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.attachment.parser.IAttachmentField;
import com.netease.yunxin.meeting.sdk.constant.ServerProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMasterAttachment extends TCBaseAttachment {
    public String operateUser;

    public UpdateMasterAttachment() {
        super(ServerProtocol.UPDATE_MASTER);
    }

    public UpdateMasterAttachment(String operateUser) {
        this();
        this.operateUser = operateUser;
    }

    public String getOperateUser() {
        return operateUser;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject data = super.packData();
        // Left out when operateUser is null, and parseData then yields an empty string.
        data.putOpt(IAttachmentField.SERVER_OPER_USER, operateUser);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        operateUser = data.optString(IAttachmentField.SERVER_OPER_USER);
    }
}
