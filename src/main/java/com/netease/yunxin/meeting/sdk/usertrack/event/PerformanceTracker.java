/*
 * Tracker whose eventName is "performance", the name reported for the capture-metrics tracker.
 */
package com.netease.yunxin.meeting.sdk.usertrack.event;

import com.netease.yunxin.report.sdk.tracker.AbsEventTracker;

/**
 * 音视频采集数据跟踪器
 */
public class PerformanceTracker extends AbsEventTracker {

    @Override
    public String eventName() {
        return "performance";
    }
}
