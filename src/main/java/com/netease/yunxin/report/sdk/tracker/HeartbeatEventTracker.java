package com.netease.yunxin.report.sdk.tracker;

import com.netease.yunxin.report.sdk.event.AbsEvent;

/**
 * Tracker of the HeartbeatReporter, which sends its events one by one.
 */
public abstract class HeartbeatEventTracker extends AbsEventTracker {

    /**
     * Takes the oldest event out, or returns null when there is none.
     */
    public AbsEvent getAvailableEvent() {
        return events.isEmpty() ? null : events.remove(0);
    }
}
