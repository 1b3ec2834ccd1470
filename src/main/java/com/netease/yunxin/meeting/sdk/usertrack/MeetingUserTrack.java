/*
 * Adds the current nickname, account and last meeting id to a tracking action and passes it to
 * UserTrack.commitAction; when no component is given, "meeting" is used.
 */
package com.netease.yunxin.meeting.sdk.usertrack;

import com.netease.yunxin.meeting.sdk.manager.AuthManager;
import com.netease.yunxin.meeting.sdk.manager.BindManager;
import com.netease.yunxin.meeting.sdk.manager.MeetingManager;

import java.util.HashMap;
import java.util.Map;

public class MeetingUserTrack {
    public static void commitAction(String action) {
        commitAction("meeting", action, null);
    }

    public static void commitAction(String component, String action) {
        commitAction(component, action, null);
    }

    public static void commitAction(String action, Map<String, Object> valueMap) {
        commitAction("meeting", action, valueMap);
    }

    public static void commitAction(String component, String action, Map<String, Object> valueMap) {
        // A missing map is replaced by a new one. A map supplied by the caller is changed in
        // place, so afterwards it also holds the three added keys.
        if (valueMap == null) {
            valueMap = new HashMap<>();
        }
        valueMap.put("nickname", AuthManager.getInstance().getTvNickname());
        valueMap.put("uid", BindManager.getInstance().getCurrentAccount());
        valueMap.put("meeting_id", MeetingManager.getInstance().getLastMeetId());
        UserTrack.commitAction(component, action, valueMap);
    }
}
