package com.netease.yunxin.report.sdk.event;

import org.json.JSONException;
import org.json.JSONObject;

public interface IEvent {
    /**
     * Events with the same non-null key are held once by their tracker.
     */
    String uniqueKey();

    boolean canReport();

    int retryCount();

    void extraJson(JSONObject jsonObject) throws JSONException;

    /**
     * The reporter class that carries the event, e.g. ImmediatelyEventReporter or CycleEventReporter.
     */
    Class reportClass();
}
