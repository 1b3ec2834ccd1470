/*
 * Carries the type of content shown in the display area as an int under "showType". No constructor
 * sets it, so it stays 0 until it is assigned directly or parsed, and a missing key also parses as
 * 0.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import com.netease.yunxin.meeting.sdk.constant.TCProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求展示区正在播放的课堂类型
 */
public class TCShowTypeAttachment extends TCBaseAttachment {

    public int mShowType;

    public TCShowTypeAttachment() {
        super(TCProtocol.TC_REQUEST_SHOW_TYPE);
    }

    public int getShowType() {
        return mShowType;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject jsonObject = super.packData();
        jsonObject.putOpt("showType", mShowType);
        return jsonObject;
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        mShowType = jsonObject.optInt("showType");
    }
}
