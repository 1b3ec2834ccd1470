/*
 * Builds tracking events and hands them to the report manager named "Meeting". UserTrackSDK.init
 * creates that manager, so these calls rely on init having run first.
 */
package com.netease.yunxin.meeting.sdk.usertrack;

import com.netease.yunxin.meeting.sdk.usertrack.event.UserTrackEvent;
import com.netease.yunxin.report.sdk.ReportManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;

import java.util.HashMap;
import java.util.Map;

public class UserTrack {
    public static void commitAction(String action) {
        commitAction(action, null);
    }

    public static void commitAction(String action, Map<String, Object> valueMap) {
        commitAction("meeting", action, valueMap);
    }

    public static void commitAction(String component, String action, Map<String, Object> valueMap) {
        if (valueMap == null) {
            valueMap = new HashMap<>(2);
        }
        // The component, action_name and occur_time (in ms) stamps are added last, so they replace
        // any keys of the same name that the caller put in the map.
        valueMap.put("component", component);
        valueMap.put("action_name", action);
        valueMap.put("occur_time", System.currentTimeMillis());
        ReportManager.getInstance("Meeting").addEvent( new UserTrackEvent(valueMap));
    }

    public static void commitPerformance(Map<String, String> paramMap) {
        ReportManager.getInstance("Meeting").addEvent( new PerformanceEvent(paramMap));
    }

    public static void reportEvent(AbsEvent event) {
        ReportManager.getInstance("Meeting").addEvent(event);
    }
}
