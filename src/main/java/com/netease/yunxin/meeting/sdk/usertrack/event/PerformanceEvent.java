/*
 * Carries a map of string metrics for audio and video capture. BaseEvent.toJson writes the shared
 * fields first and then calls this extraJson, so a metric whose key matches a shared field
 * replaces it. reportClass selects CycleEventReporter.
 */
package com.netease.yunxin.meeting.sdk.usertrack.event;

import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音视频采集数据上报
 */
public class PerformanceEvent extends BaseEvent {

    public Map<String, String> mParamMap = null;

    public PerformanceEvent(Map<String, String> params) {
        this.mParamMap = params;
    }

    @Override
    public void extraJson(JSONObject jsonObject) throws JSONException {
        if (mParamMap != null) {
            Set<Map.Entry<String, String>> set = mParamMap.entrySet();
            for (Map.Entry<String, String> entry : set) {
                if (entry != null) {
                    // JSONObject.put drops the key when the value is null and throws JSONException
                    // when the key is null.
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }

}
