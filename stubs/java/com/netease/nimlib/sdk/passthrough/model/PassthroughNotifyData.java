package com.netease.nimlib.sdk.passthrough.model;

/**
 * Stand-in for the IM SDK (absent here): a passthrough notification the IM server delivered.
 */
public class PassthroughNotifyData {

    private final String fromAccid;
    private final String body;
    private final long time;

    public PassthroughNotifyData(String fromAccid, String body, long time) {
        this.fromAccid = fromAccid;
        this.body = body;
        this.time = time;
    }

    public String getFromAccid() {
        return fromAccid;
    }

    public String getBody() {
        return body;
    }

    public long getTime() {
        return time;
    }
}
