/*
 * Room message carrying one join control type value under join_control_type, built either empty
 * for parsing or with the value for sending.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.ServerProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class LockStatusChangeAttachment extends RoomCustomAttachment {

    public int joinControlType;

    public LockStatusChangeAttachment() {
        super(ServerProtocol.LOCK_STATUS_CHANGE);
    }

    public LockStatusChangeAttachment(int joinControlType) {
        this();
        this.joinControlType = joinControlType;
    }

    public int getJoinControlType() {
        return joinControlType;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject data = new JSONObject();
        // An int is never null, so putOpt always writes this key.
        data.putOpt("join_control_type", joinControlType);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        // Reads 0 when the key is absent.
        joinControlType = data.optInt("join_control_type");
    }
}
