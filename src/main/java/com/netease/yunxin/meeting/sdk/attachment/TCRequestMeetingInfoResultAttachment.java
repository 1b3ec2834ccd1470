/*
 * Builds the reply to a meeting-information request. It flattens the MeetingInfo into the same
 * JSON object and adds the echoed request id and a status code. parseData is empty, so this type
 * is only ever packed.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;
import com.netease.yunxin.meeting.sdk.model.MeetingInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 被请求方（管理员）对“请求会议信息”的返回
 */
public class TCRequestMeetingInfoResultAttachment extends TCBaseAttachment {

    /**
     * 对应“请求会议信息”消息参数中的requestId字段
     */
    public int requestId;

    /**
     * 状态码
     */
    public int code;

    /**
     * 会议信息
     */
    public MeetingInfo meetingInfo;

    public TCRequestMeetingInfoResultAttachment() {
        super(TCProtocol.TC_REQUEST_MEMBERS_RESULT);
    }

    public TCRequestMeetingInfoResultAttachment(int requestId, int code, MeetingInfo meetingInfo) {
        this();
        this.requestId = requestId;
        this.code = code;
        this.meetingInfo = meetingInfo;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject jsonObject = super.packData();
        MeetingInfo.packData(jsonObject, meetingInfo);
        // These puts come after MeetingInfo.packData, so requestId and code replace any keys of
        // the same name it may have written.
        jsonObject.put("requestId", requestId);
        jsonObject.put("code", code);
        return jsonObject;
    }

    @Override
    public void parseData(JSONObject jsonObject) {

    }
}
