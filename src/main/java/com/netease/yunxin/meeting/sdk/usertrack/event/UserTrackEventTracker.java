/*
 * Tracker whose eventName is "action", the name reported for user-action tracking.
 */
package com.netease.yunxin.meeting.sdk.usertrack.event;

import com.netease.yunxin.report.sdk.tracker.AbsEventTracker;

/**
 * 用户数据统计
 */
public class UserTrackEventTracker extends AbsEventTracker {
    @Override
    public String eventName() {
        return "action";
    }
}
