/*
 * Builds the answer to a join request: the echoed request id with a result code, message, meeting
 * id, av-room uid and all-mute flag. The class only packs; parseData leaves every field at its
 * default.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加入会议请求响应
 */
public class TCJoinMeetingResultAttachment extends TCBaseAttachment {

    public int requestId;
    public int code;
    public String msg;
    public String meetingId;
    public long avRoomUid;
    public int audioAllMute;

    public TCJoinMeetingResultAttachment() {
        super(TCProtocol.TC_TV_JOIN_RESULT);
    }

    public TCJoinMeetingResultAttachment(int requestId, int code, String message, String meetingId, long avRoomUid, int audioAllMute) {
        this();
        this.requestId = requestId;
        this.code = code;
        this.msg = message;
        this.meetingId = meetingId;
        this.avRoomUid = avRoomUid;
        this.audioAllMute = audioAllMute;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject jsonObject = super.packData();
        // requestId and code are always written. msg and meetingId are dropped when null, while
        // the long and int values given to putOpt are boxed and so always present; for example,
        // avRoomUid 0 is sent as 0.
        jsonObject.put("requestId", requestId);
        jsonObject.put("code", code);
        jsonObject.putOpt("msg", msg);
        jsonObject.putOpt("meetingId", meetingId);
        jsonObject.putOpt("avRoomUid", avRoomUid);
        jsonObject.putOpt("audioAllMute", audioAllMute);
        return jsonObject;
    }

    @Override
    public void parseData(JSONObject jsonObject) {
    }
}
