/*
 * Carries no data of its own. packData returns the base JSON with only what the superclass writes,
 * and parseData ignores incoming content, so the type alone signals the query.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放器加入AV房间成功后，发起请求，查询后台人员
 */
public class TCRequestJoinersAttachment  extends TCBaseAttachment {

    public TCRequestJoinersAttachment() {
        super(TCProtocol.TC_REQUEST_JOINERS);
    }

    @Override
    public JSONObject packData() throws JSONException {
        return super.packData();
    }

    @Override
    public void parseData(JSONObject jsonObject) {
    }
}
