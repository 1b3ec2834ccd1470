/*
 * Reply carrying a request id, result code, message, meeting id and room uid on top of
 * controllerDeviceId; it is only packed, and parseData reads nothing.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class TCCreateMeetingResultAttachment extends TCBaseAttachment {
    public int requestId;

    public int code;

    public String msg;

    public String meetingID;

    public long avRoomUid;

    public TCCreateMeetingResultAttachment() {
        super(TCProtocol.TC_TV_CREATE_RESULT);
    }

    /**
     * The message parameter is stored as msg and sent under the msg key.
     */
    public TCCreateMeetingResultAttachment(int requestId, int code, String message, String meetingID, long avRoomUid) {
        this();
        this.requestId = requestId;
        this.code = code;
        msg = message;
        this.meetingID = meetingID;
        this.avRoomUid = avRoomUid;
    }


    @Override
    public JSONObject packData() throws JSONException {
        JSONObject data = super.packData();
        data.put("requestId", requestId);
        data.put("code", code);
        // msg and the meeting id are skipped when null; requestId, code and avRoomUid are
        // primitives and always written.
        data.putOpt("msg", msg);
        data.putOpt("meetingId", meetingID);
        data.putOpt("avRoomUid", avRoomUid);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {

    }

}
