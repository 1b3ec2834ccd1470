/*
 * Carries a map of user-action fields with arbitrary Object values. BaseEvent.toJson writes the
 * shared fields first and this extraJson then adds the entries, so matching keys override them.
 * reportClass selects CycleEventReporter.
 */
package com.netease.yunxin.meeting.sdk.usertrack.event;

import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户数据上报
 */
public class UserTrackEvent extends BaseEvent {

    public Map<String, Object> mParamMap;

    public UserTrackEvent(Map<String, Object> paramMap) {
        this.mParamMap = paramMap;
    }

    @Override
    public void extraJson(JSONObject jsonObject) throws JSONException {
        if (mParamMap != null) {
            Set<Map.Entry<String, Object>> set = mParamMap.entrySet();
            for (Map.Entry<String, Object> entry : set) {
                if (entry != null) {
                    // putOpt skips an entry whose key or value is null instead of throwing or
                    // removing the key. Values that are not JSON types are left for JSONObject to
                    // handle.
                    jsonObject.putOpt(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }
}
