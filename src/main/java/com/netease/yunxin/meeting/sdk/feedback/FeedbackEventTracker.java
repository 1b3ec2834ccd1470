/*
 * Names the tracked event "feedback" by overriding the base tracker's eventName hook.
 */
package com.netease.yunxin.meeting.sdk.feedback;

import com.netease.yunxin.report.sdk.tracker.AbsEventTracker;

public class FeedbackEventTracker extends AbsEventTracker {
    @Override
    public String eventName() {
        return "feedback";
    }
}
