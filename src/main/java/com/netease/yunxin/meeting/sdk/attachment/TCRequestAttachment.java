/*
 * Base for request attachments that carry an int request id, read from "requestId" as 0 when
 * missing. Subclasses call super.parseData before reading their own keys.
 */
package com.netease.yunxin.meeting.sdk.attachment;

import org.json.JSONObject;

/**
 * 请求
 */
public abstract class TCRequestAttachment extends TCBaseAttachment {

    public int requestId;

    public TCRequestAttachment(int type) {
        super(type);
    }

    public int getRequestId() {
        return requestId;
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        requestId = jsonObject.optInt("requestId");
    }
}
