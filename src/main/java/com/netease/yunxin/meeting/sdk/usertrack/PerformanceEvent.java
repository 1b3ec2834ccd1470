/*
 * Wraps a string map of performance values as a report event whose entries become top-level JSON
 * fields, and sends it through the cycle reporter instead of the immediate path.
 */
package com.netease.yunxin.meeting.sdk.usertrack;

import com.netease.yunxin.meeting.sdk.usertrack.event.BaseEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceEvent extends BaseEvent {

    public Map<String, String> mParamMap;

    public PerformanceEvent(Map<String, String> paramMap){
        mParamMap = paramMap;
    }


    @Override
    public void extraJson(JSONObject jsonObject) throws JSONException {
        // A null map leaves the JSON unchanged, and null entries are skipped.
        if (mParamMap!=null) {
            Iterator<Map.Entry<String, String>> iterator = mParamMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> item = iterator.next();
                if (item != null) {
                    jsonObject.put(item.getKey(), item.getValue());
                }
            }
        }
    }

    /**
     * UserTrackSDK registers PerformanceTracker for this class among the cycle trackers.
     */
    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }
}
