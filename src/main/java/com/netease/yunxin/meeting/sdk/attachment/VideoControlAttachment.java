/*
 * Server-side video control message: a mute status and the operating and originating users under
 * the VIDEO_CONTROL server protocol constant, using the mute_video, oper_user and from_user keys.
 * CustomAttachParser creates an empty instance for that type, then the data is read in.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.attachment.parser.IAttachmentField;
import com.netease.yunxin.meeting.sdk.constant.ServerProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通道数据，对adapter关闭/打开视频
 */
public class VideoControlAttachment extends TCBaseAttachment {
    public String fromUser;
    public String operateUser;
    public int muteStatus;

    public VideoControlAttachment() {
        super(ServerProtocol.VIDEO_CONTROL);
    }

    public VideoControlAttachment(int muteStatus, String operateUser, String fromUser) {
        this();
        this.muteStatus = muteStatus;
        this.operateUser = operateUser;
        this.fromUser = fromUser;
    }

    public String getFromUser() {
        return fromUser;
    }

    public int getMuteStatus() {
        return muteStatus;
    }

    public String getOperateUser() {
        return operateUser;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject data = super.packData();
        // The int status is always written with put, while null user strings are skipped by
        // putOpt.
        data.put(IAttachmentField.SERVER_MUTE_VIDEO, muteStatus);
        data.putOpt(IAttachmentField.SERVER_OPER_USER, operateUser);
        data.putOpt(IAttachmentField.SERVER_FROM_USER, fromUser);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        // An absent mute_video parses as 0, which cannot be told apart from an explicit 0.
        muteStatus = data.optInt(IAttachmentField.SERVER_MUTE_VIDEO);
        operateUser = data.optString(IAttachmentField.SERVER_OPER_USER);
        fromUser = data.optString(IAttachmentField.SERVER_FROM_USER);
    }
}
