/*
 * Message carrying an action code and a meeting id on top of the base controllerDeviceId payload,
 * built empty for parsing or filled for sending.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class TCCancelMeetingAttachment extends TCBaseAttachment {

    public int action;

    public String meetingId;

    public TCCancelMeetingAttachment() {
        super(TCProtocol.TC_CONTROLLER_CANCEL_MEETING);
    }

    public TCCancelMeetingAttachment(int action, String meetingID) {
        this();
        this.action = action;
        meetingId = meetingID;
    }

    public int getAction() {
        return action;
    }

    public String getMeetingId() {
        return meetingId;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject data = super.packData();
        // A null meeting id is skipped by putOpt, while action is always written.
        data.putOpt("meetingId", meetingId);
        data.put("action", action);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        // Without the keys, action becomes 0 and meetingId an empty string.
        action = data.optInt("action");
        meetingId = data.optString("meetingId");
    }
}
