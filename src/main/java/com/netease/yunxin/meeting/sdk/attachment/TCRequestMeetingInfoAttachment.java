/*
 * Reads an incoming request for meeting information. parseData takes the caller's av-room uid and
 * request id, each 0 when missing. packData sends only the base fields, so neither value is
 * written out by this class.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求会议信息
 */
public class TCRequestMeetingInfoAttachment extends TCBaseAttachment {

    /**
     * avRoom的uid
     */
    public long avRoomUid;

    /**
     * 请求id
     */
    public int requestId;

    public TCRequestMeetingInfoAttachment() {
        super(TCProtocol.TC_REQUEST_MEMBERS);
    }

    public long getAvRoomUid() {
        return avRoomUid;
    }

    public int getRequestId() {
        return requestId;
    }

    @Override
    public JSONObject packData() throws JSONException {
        return super.packData();
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        avRoomUid = jsonObject.optLong("avRoomUid");
        requestId = jsonObject.optInt("requestId");
    }
}
