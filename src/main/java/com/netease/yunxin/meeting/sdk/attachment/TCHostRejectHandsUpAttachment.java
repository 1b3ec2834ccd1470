/*
 * Carries a host's rejection of an audio hands-up request under the TC_HOST_REJECT_AUDIO_HANDS_UP
 * type. The constructors chain so the type is set first, then the operator account, then the
 * av-room uid. packData writes both values onto the base JSON, and parseData reads them back from
 * the same keys.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class TCHostRejectHandsUpAttachment extends TCBaseAttachment {
    public String operateAccount;
    public long uid;

    public TCHostRejectHandsUpAttachment() {
        super(TCProtocol.TC_HOST_REJECT_AUDIO_HANDS_UP);
    }

    public TCHostRejectHandsUpAttachment(String operateAccount) {
        this();
        this.operateAccount = operateAccount;
    }

    public TCHostRejectHandsUpAttachment(String operateAccount,long uid) {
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
        // putOpt skips a null operateAccount, so the key is absent rather than null. The long uid
        // is always written, as 0 when it was never set.
        jsonObject.putOpt("operAccountId", operateAccount);
        jsonObject.putOpt("avRoomUid",uid);
        return jsonObject;
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        // A missing key yields an empty string and uid 0, so an absent field cannot be told apart
        // from an explicit empty or zero value.
        operateAccount = jsonObject.optString("operAccountId");
        uid = jsonObject.optLong("avRoomUid");
    }
}
