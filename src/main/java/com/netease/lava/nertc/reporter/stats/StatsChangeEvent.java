/*
 * Carries one changed engine statistic as a report event. extraJson writes the name, value and
 * user id under the keys name, value and uid, and reportClass routes the event to
 * CycleEventReporter.
 */
package com.netease.lava.nertc.reporter.stats;

import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named engine statistic that changed, for a user (-1 is the local user).
 */
public class StatsChangeEvent extends AbsEvent {
    public String name;
    public Object value;
    public long userId;

    public StatsChangeEvent(String name, Object value, long userId) {
        this.name = name;
        this.value = value;
        this.userId = userId;
    }

    @Override
    public void extraJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("name", name);
        // With org.json, putting a null value removes the key, so a null value leaves value out of
        // the JSON.
        jsonObject.put("value", value);
        jsonObject.put("uid", userId);
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }
}
