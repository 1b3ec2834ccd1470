/*
 * Holds the local participant's state for a meeting session: nickname, room uid and checksum, mute
 * status codes, host and focus flags, duration, creation time and cid. Mute state is stored as
 * integer codes from Constant.MuteStatus and turned into booleans by isMuteAudio and isMuteVideo,
 * where anything other than NO_MUTE counts as muted.
 */
package com.netease.yunxin.meeting.sdk.model;

import com.netease.yunxin.meeting.sdk.constant.Constant;

public class MeetingSetupInfo {
    /**
     * 自己的昵称
     */
    public String nick;
    /**
     * 网络通话房间用户id
     */
    public long avRoomUid;

    /**
     * 会议Id
     */
    public String meetingId;

    /**
     * 会议主题
     */
    public String channelName;

    /**
     * 静音状态
     * <p>
     * 1：无，2：静音，3：强制静音，4: 举手
     */
    public int muteAudioStatus = Constant.MuteStatus.NO_MUTE;
    /**
     * 静视频状态
     * <p>
     * 1：无，2：静音，3：强制静音
     */
    public int muteVideoStatus = Constant.MuteStatus.NO_MUTE;
    /**
     * 是否主持人
     */
    public boolean isMaster;
    /**
     * 是否焦点视频
     */
    public boolean isFocus;

    /**
     * Written by both setCheckSum and setSum, which behave the same.
     */
    public String checkSum;

    /**
     * Stored and returned as given; no unit conversion happens in this class.
     */
    public long duration;

    public long createTime;

    /**
     * audioAllMute is a plain int here; this class never compares it with Constant.AUDIO_ALL_MUTE.
     */
    public int getAudioAllMute() {
        return audioAllMute;
    }

    public void setAudioAllMute(int audioAllMute) {
        this.audioAllMute = audioAllMute;
    }

    /**
     * 是否全体静音
     */
    public int audioAllMute;

    public long getAvRoomUid() {
        return avRoomUid;
    }

    public void setAvRoomUid(long avRoomUid) {
        this.avRoomUid = avRoomUid;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getCheckSum() {
        return checkSum;
    }

    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }

    /**
     * A long here, read and written through getCid and setCid and printed by toString.
     */
    public long cid;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }


    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public int getMuteAudioStatus() {
        return muteAudioStatus;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public void setMuteAudioStatus(int muteAudioStatus) {
        this.muteAudioStatus = muteAudioStatus;
    }

    /**
     * Returns the raw video status code, not a boolean; use isMuteVideo for the muted check.
     */
    public int getMuteVideo() {
        return muteVideoStatus;
    }

    public void setMuteVideoStatus(int muteVideoStatus) {
        this.muteVideoStatus = muteVideoStatus;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public boolean isMaster() {
        return isMaster;
    }

    public void setMaster(boolean master) {
        isMaster = master;
    }

    public boolean isFocus() {
        return isFocus;
    }

    public void setFocus(boolean focus) {
        isFocus = focus;
    }

    public boolean isMuteAudio() {
        // Every non-NO_MUTE code counts, so the hands-up status 4 listed for muteAudioStatus also
        // reports true here.
        return muteAudioStatus != Constant.MuteStatus.NO_MUTE;
    }

    public boolean isMuteVideo() {
        // Likewise true for both self-muted and forced-muted video codes.
        return muteVideoStatus != Constant.MuteStatus.NO_MUTE;
    }

    public String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        // avRoomUid is printed under the label channelUid, and password is left out of the text.
        return "MeetingSetupInfo{" +
                "nick='" + nick + '\'' +
                ", channelUid=" + avRoomUid +
                ", meetingId='" + meetingId + '\'' +
                ", channelName='" + channelName + '\'' +
                ", muteAudioStatus=" + muteAudioStatus +
                ", muteVideoStatus=" + muteVideoStatus +
                ", isMaster=" + isMaster +
                ", isFocus=" + isFocus +
                ", checkSum='" + checkSum + '\'' +
                ", duration=" + duration +
                ", createTime=" + createTime +
                ", audioAllMute=" + audioAllMute +
                ", cid=" + cid +
                '}';
    }

    /**
     * Same effect as setCheckSum; either may be used to store the checksum.
     */
    public void setSum(String checkSum) {
        this.checkSum = checkSum;
    }
}
