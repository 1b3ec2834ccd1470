/*
 * Tells a peer why a member left the meeting, encoding one of the five reason constants as an int
 * under "reason".
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离开会议
 */
public class TCLeaveMeetingAttachment extends TCBaseAttachment {

    /**
     * 自己主动离开会议
     */
    public static final int MEETING_CLOSE_BY_SELF = 0;

    /**
     * 主持人（管理员）结束会议
     */
    public static final int MEETING_CLOSE_BY_MASTER = 1;

    /**
     * 被管理员移除
     */
    public static final int REMOVED_BY_MASTER = 2;

    /**
     * 入会过程中加入音视频房间失败
     */
    public static final int JOIN_AV_ROOM_ERR = 3;

    /**
     * 会议已结束
     */
    public static final int MEETING_CLOSE_BY_OTHER = 4;

    /**
     * 离开原因，取值见上述常量
     */
    public int reason;

    public TCLeaveMeetingAttachment() {
        super(TCProtocol.TC_LEAVE_MEETING);
    }

    public TCLeaveMeetingAttachment(int reason) {
        this();
        this.reason = reason;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject jsonObject = super.packData();
        // put with a primitive int never removes the key, so reason is always in the payload.
        jsonObject.put("reason", reason);
        return jsonObject;
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        // A missing or non-numeric "reason" parses as 0, which is MEETING_CLOSE_BY_SELF, so an
        // absent reason reads as leaving by oneself. Values outside 0 to 4 are kept as received.
        reason = jsonObject.optInt("reason");
    }
}
