/*
 * Carries a video mute status plus the operating user and the originating user under the
 * TC_VIDEO_CONTROL protocol constant. packData writes them to the video, operAccountId and
 * fromAccountId keys, and parseData reads the same keys back.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.attachment.parser.IAttachmentField;
import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通道数据，对adapter关闭/打开视频
 */
public class TCVideoControlAttachment extends TCBaseAttachment {


    public String fromUser;
    public String operateUser;
    /**
     * Always packed, even when 0, because it goes through put rather than putOpt.
     */
    public int muteStatus;

    public TCVideoControlAttachment(){
        super(TCProtocol.TC_VIDEO_CONTROL);
    }

    public TCVideoControlAttachment(int muteStatus, String operateUser, String fromUser) {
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
        data.put(IAttachmentField.VIDEO,muteStatus);
        data.putOpt(IAttachmentField.OPER_USER,operateUser);
        data.putOpt(IAttachmentField.FROM_USER,fromUser);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        // Missing keys give 0 for the status and empty strings for the two users.
        muteStatus = data.optInt(IAttachmentField.VIDEO);
        operateUser = data.optString(IAttachmentField.OPER_USER);
        fromUser = data.optString(IAttachmentField.FROM_USER);
    }
}
