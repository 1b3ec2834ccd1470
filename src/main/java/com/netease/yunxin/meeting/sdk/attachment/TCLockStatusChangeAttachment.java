/*
 * Signals that the meeting was locked or unlocked, through an int join-control type that is
 * written to and read from "joinControlType".
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主持人（管理员）锁定、解锁会议
 */
public class TCLockStatusChangeAttachment extends TCBaseAttachment {

    public int joinControlType;

    public TCLockStatusChangeAttachment() {
        super(TCProtocol.TC_LOCK_STATUS_CHANGE);
    }

    public TCLockStatusChangeAttachment(int joinControlType) {
        this();
        this.joinControlType = joinControlType;
    }

    public int getJoinControlType() {
        return joinControlType;
    }

    /**
     * Only the value 2 counts as locked; for example 1, or the 0 from a missing key, gives false.
     */
    public boolean isLock() {
        return joinControlType == 2;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject jsonObject = super.packData();
        jsonObject.putOpt("joinControlType", joinControlType);
        return jsonObject;
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        joinControlType = jsonObject.optInt("joinControlType");
    }
}
