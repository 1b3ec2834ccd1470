/*
 * Requests removal of a meeting member, identified by an operator account and an av-room uid,
 * under TC_REMOVE_MEMBER. The constructors chain so the type is fixed before the fields are set.
 * packData and parseData use the same two keys in both directions.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将会议中某个人移除
 */
public class TCRemoveMemberAttachment extends TCBaseAttachment {

    public String operateAccount;
    public long uid;

    public TCRemoveMemberAttachment() {
        super(TCProtocol.TC_REMOVE_MEMBER);
    }

    public TCRemoveMemberAttachment(String operateAccount) {
        this();
        this.operateAccount = operateAccount;
    }

    public TCRemoveMemberAttachment(String operateAccount,long uid) {
        this(operateAccount);
        this.uid = uid;
    }


    public String getOperateAccount() {
        return operateAccount;
    }

    public long getUid() {
        return uid;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject jsonObject = super.packData();
        // The account is skipped when null; the uid is always written, so an unset uid goes out as
        // 0.
        jsonObject.putOpt("operAccountId", operateAccount);
        jsonObject.putOpt("avRoomUid",uid);
        return jsonObject;
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        operateAccount = jsonObject.optString("operAccountId");
        uid = jsonObject.optLong("avRoomUid");
    }
}
