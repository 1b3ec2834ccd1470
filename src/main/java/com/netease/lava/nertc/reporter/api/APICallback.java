package com.netease.lava.nertc.reporter.api;

/**
 * Carries the request id of the API event an asynchronous call was reported with, so its callback
 * event can name it.
 */
public class APICallback {
    private long requestId;

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }
}
