/*
 * Base for report events. It holds the uid, cid and time fields that are written to JSON, plus a
 * per-event retry counter with a randomized backoff. Callers increment the counter with markRetry,
 * read the delay from nextRetryTime and stop once retryUseUp is true. toJson writes the positive
 * base fields and then passes the object to the subclass's extraJson.
 */
package com.netease.yunxin.report.sdk.event;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsEvent implements IEvent {
    public static final int BASE_TIME_MS = 10 * 1000;
    public static final Random TIME_RANDOM = new Random();
    public static final int NORMAL_RETRY_COUNT = 3;
    public static final int IMPORT_RETRY_COUNT = 4;

    public int retriedCount = 0;
    public long uid;

    public long cid;

    public long time;

    public long timeNS;

    @Override
    public String uniqueKey() {
        return null;
    }

    /**
     * For count 0 or 1 the delay is 2500 ms plus three quarters of a random value below 10000,
     * giving 2500 to 9999 ms. From count 2 the base doubles at each step: count 2 gives 10000 to
     * 19999 ms, and count 3 gives 20000 to 39999 ms.
     */
    public int calculateRetryTime(int count) {
        //最短2.5s
        if (count < 2) {
            return TIME_RANDOM.nextInt(BASE_TIME_MS) * 3 / 4 + BASE_TIME_MS / 4;
        }

        int seed = (1 << ((count - 2))) * BASE_TIME_MS;
        return seed + (TIME_RANDOM.nextInt(seed));
    }

    @Override
    public boolean canReport() {
        return true;
    }

    public long getCid() {
        return cid;
    }

    public long getTime() {
        return time;
    }

    public long getTimeNS() {
        return timeNS;
    }

    public long getUid() {
        return uid;
    }

    public final void markRetry() {
        retriedCount++;
    }

    public final int nextRetryTime() {
        return calculateRetryTime(retriedCount);
    }

    @Override
    public int retryCount() {
        return NORMAL_RETRY_COUNT;
    }

    /**
     * This becomes true only once retriedCount exceeds retryCount(). With the default of 3, the
     * fourth markRetry makes it true, so three retries are allowed.
     */
    public final boolean retryUseUp() {
        return retriedCount > retryCount();
    }

    public final void setCid(long cid) {
        this.cid = cid;
    }

    public final void setTime(long time) {
        this.time = time;
    }

    public void setTimeNS(long timeNS) {
        this.timeNS = timeNS;
    }

    public final void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * Zero or negative base values are left out. extraJson runs last and may add keys or overwrite
     * them.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (getUid() > 0) {
            jsonObject.putOpt("uid", getUid());
        }
        if (getCid() > 0) {
            jsonObject.putOpt("cid", getCid());
        }

        if (getTime() > 0) {
            jsonObject.putOpt("time", getTime());
        }

        if (getTimeNS() > 0) {
            jsonObject.putOpt("time_ns", getTimeNS());
        }

        extraJson(jsonObject);
        return jsonObject;
    }

}
