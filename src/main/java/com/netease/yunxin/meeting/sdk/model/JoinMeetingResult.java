/*
 * Carries the meeting and audio/video room details returned by a join; every value is passed to
 * the constructor and read back through getters.
 */
package com.netease.yunxin.meeting.sdk.model;

import com.netease.yunxin.meeting.sdk.constant.Constant;

public class JoinMeetingResult {

    /**
     * Argument order differs from field declaration order: meetingId comes first and createTime
     * last, and several adjacent String and long parameters make swapped arguments easy to miss.
     */
    public JoinMeetingResult(String meetingId, int audioAllMute, String avRoomCName, String avRoomCid, String avRoomCheckSum, long avRoomUid, long duration, long createTime) {
        this.meetingId = meetingId;
        this.audioAllMute = audioAllMute;
        this.avRoomCName = avRoomCName;
        this.avRoomCid = avRoomCid;
        this.avRoomCheckSum = avRoomCheckSum;
        this.avRoomUid = avRoomUid;
        this.duration = duration;
        this.createTime = createTime;
    }

    /**
     * 当前是否全体静音
     */
    public int audioAllMute;
    /**
     * 网络通话房间号
     */
    public String avRoomCName;
    /**
     * 网络通话房间id
     */
    public String avRoomCid;
    /**
     * 网络通话房间校验码
     */
    public String avRoomCheckSum;
    /**
     * 网络通话房间用户id
     */
    public long avRoomUid;
    /**
     * 会议时长
     */
    public long duration;
    /**
     * 当前会议id
     */
    public String meetingId;

    public long createTime;

    public int getAudioAllMute() {
        return audioAllMute;
    }

    public String getAvRoomCName() {
        return avRoomCName;
    }

    public String getAvRoomCheckSum() {
        return avRoomCheckSum;
    }

    public String getAvRoomCid() {
        return avRoomCid;
    }

    public long getAvRoomUid() {
        return avRoomUid;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getDuration() {
        return duration;
    }

    public String getMeetingId() {
        return meetingId;
    }

    /**
     * Reduces the integer audioAllMute to a boolean by comparing it with Constant.AUDIO_ALL_MUTE;
     * any other value reads as not muted.
     */
    public boolean isAudioAllMute() {
        return audioAllMute == Constant.AUDIO_ALL_MUTE;
    }
}
