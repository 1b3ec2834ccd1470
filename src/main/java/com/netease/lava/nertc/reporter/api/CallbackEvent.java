/*
 * Records the asynchronous outcome of an API call as a cycle-batched event. It carries the API's
 * name, code and optional value, and the request id links it back to the ApiEvent that started the
 * call.
 */
package com.netease.lava.nertc.reporter.api;

import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of an asynchronous API call, tied to its API event by the request id.
 */
public class CallbackEvent extends AbsEvent {
    public String name;
    public long requestId;
    public int code;
    public Object value;

    public CallbackEvent(String name, long requestId, int code, Object value) {
        this.name = name;
        this.requestId = requestId;
        this.code = code;
        this.value = value;
    }

    @Override
    public void extraJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("name", name);
        jsonObject.put("request_id", requestId);
        jsonObject.put("code", code);
        // putOpt writes no "value" key when value is null, so a callback without a result gives
        // JSON that has only name, request_id and code.
        jsonObject.putOpt("value", value);
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }
}
