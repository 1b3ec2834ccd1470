/*
 * Event base that carries a request id, a disable flag and a times/period pair (10 and 10 by
 * default) that subclasses may override. Subclasses must supply tag and extraJson.
 */
package com.netease.yunxin.report.sdk.event;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsFrequencyEvent extends AbsEvent {
    public static final int DEFAULT_TIMES = 10;
    public static final int DEFAULT_PERIOD_SECOND = 10;

    public long frequencyId = -1;
    public boolean disableFrequency = false;

    @Override
    public abstract void extraJson(JSONObject jsonObject) throws JSONException;

    public long getRequestId() {
        return frequencyId;
    }

    public String getRequestIdKey() {
        return null;
    }

    public boolean isDisableFrequency() {
        return disableFrequency;
    }

    public int period() {
        return DEFAULT_PERIOD_SECOND;
    }

    public void setDisableFrequency(boolean disable) {
        disableFrequency = disable;
    }

    public void setRequestId(long requestId) {
        frequencyId = requestId;
    }

    public abstract String tag();

    public int times() {
        return DEFAULT_TIMES;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = super.toJson();
        // With the default null key, putOpt writes nothing, so the id appears only when a subclass
        // returns a key. frequencyId is -1 until setRequestId is called.
        jsonObject.putOpt(getRequestIdKey(), getRequestId());
        return jsonObject;
    }
}
