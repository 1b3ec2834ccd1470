/*
 * Answers an upgrade-check request with the original request id and whether a newer version
 * exists, using the same two keys to pack and to parse.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求检查更新结果（由非TV管理员发起）
 */
public class TCRequestCheckUpgradeResultAttachment extends TCBaseAttachment {

    public int requestId;
    public boolean hasNewVersion;

    public TCRequestCheckUpgradeResultAttachment() {
        super(TCProtocol.TC_REQUEST_CHECK_UPGRADE_RESULT);
    }

    public TCRequestCheckUpgradeResultAttachment(int requestId, boolean hasNewVersion) {
        this();
        this.requestId = requestId;
        this.hasNewVersion = hasNewVersion;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject jsonObject = super.packData();
        // Both values are primitives boxed by putOpt, so neither key is ever left out. On parsing,
        // missing keys yield 0 and false.
        jsonObject.putOpt("requestId", requestId);
        jsonObject.putOpt("hasNewVersion", hasNewVersion);
        return jsonObject;
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        requestId = jsonObject.optInt("requestId");
        hasNewVersion = jsonObject.optBoolean("hasNewVersion");
    }
}
