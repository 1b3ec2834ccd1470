package com.netease.yunxin.meeting.sdk.usertrack;

import java.util.Map;

/**
 * Plain field holder with no behaviour. AnalyticsManager.getPerformanceModel builds a string map
 * with similar keys instead of filling this type.
 */
public class PerformanceModel {

//    phone
    public String phone;
//    time
    public long time;
//    meeting id
    public String meetingId;
//    room cid
    public String roomCid;
//    room uid
    public long roomUid;
//    host uid
    public String hostUid;
//    get meeting config time
    public long getMeetingConfigTime;
//    create meeting time
    public long createMeetingTime;
//    join meeting time
    public long joinMeetingTime;
//    get members time
    public long getMembersTime;
//    nertc init time
    public long nertcInitTime;
//    join channel time
    public long joinChannelTime;
    //    first member video first frame time
    public long firstMemberVideoFirstFrameTime;

    //    map<uid, video_first_frame_time>
    public Map<Long, Long> memberVideoFirstFrameTime;
    public long appCpuPercent;
    //    total_cpu_percent
    public long totalCpuPercent;
    //    frame rate
    public long frameRate;
    //    memory percent
    public long memoryPercent;

    //    map<uid, video_profile>
    public Map<Long, Integer> memberVideoProfile;

}
