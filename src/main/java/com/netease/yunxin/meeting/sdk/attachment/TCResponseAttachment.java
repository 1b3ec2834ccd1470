/*
 * Generic reply with a type chosen by the caller, carrying an int code and a message.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应
 */
public class TCResponseAttachment extends TCBaseAttachment {

    public int code;
    public String msg;

    public TCResponseAttachment(int type) {
        super(type);
    }

    public TCResponseAttachment(int type, int code, String message) {
        this(type);
        this.code = code;
        this.msg = message;
    }


    public int getCode() {
        return code;
    }

    public String getMessage() {
        return msg;
    }

    @Override
    public JSONObject packData() throws JSONException {
        JSONObject jsonObject = super.packData();
        // code is always written, since a boxed int is never null. msg is left out when null and
        // parses back as an empty string; a missing code parses as 0.
        jsonObject.putOpt("code", code);
        jsonObject.putOpt("msg", msg);
        return jsonObject;
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        code = jsonObject.optInt("code");
        msg = jsonObject.optString("msg");
    }
}
