/*
 * Describes one public API call, with its name, result code and optional argument map, as a
 * cycle-batched event. The API name serves as its tag, which is what frequency limiting groups by.
 */
package com.netease.lava.nertc.reporter.api;

import com.netease.yunxin.report.sdk.report.CycleEventReporter;
import com.netease.yunxin.report.sdk.event.AbsFrequencyEvent;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call of the public API with its result code and arguments. Frequency-limited per API name.
 */
public class ApiEvent extends AbsFrequencyEvent {
    public String api;
    public int code;
    public Map<String, Object> params;

    public ApiEvent(String api, int code, Map<String, Object> params) {
        this.api = api;
        this.code = code;
        this.params = params;
    }

    @Override
    public String tag() {
        return api;
    }

    @Override
    public String getRequestIdKey() {
        // This is the JSON key the request id is written under. It matches the "request_id" key
        // that CallbackEvent writes, so the two records can be joined.
        return "request_id";
    }

    @Override
    public void extraJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("name", api);
        jsonObject.put("code", code);
        // When params is null, no "param" key is written. Otherwise the map's entries become a
        // nested JSON object.
        if (params != null) {
            jsonObject.put("param", new JSONObject(params));
        }
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }
}
