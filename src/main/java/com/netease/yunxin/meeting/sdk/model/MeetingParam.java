/*
 * Input for entering a meeting: id, password, initial audio and video mute flags, plus an integer
 * type and requestId.
 */
package com.netease.yunxin.meeting.sdk.model;

public class MeetingParam {
    /**
     * 会议号
     */
    public String meetingId;
    /**
     * 会议密码
     */
    public String password;
    /**
     * 是否以静音方式入会
     */
    public boolean muteAudio;
    /**
     * 是否关闭视频入会
     */
    public boolean muteVideo;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Defaults to 0 until setType is called; its accessors sit above the declaration.
     */
    public int type;

    /**
     * Defaults to 0; it is only stored and returned, with no checks.
     */
    public int requestId;

    public String getMeetingId() {
        return meetingId;
    }

    public String getPassword() {
        return password;
    }

    public int getRequestId() {
        return requestId;
    }

    /**
     * Returns the requested mute flag as given; unlike MeetingSetupInfo it is a plain boolean, not
     * a status code.
     */
    public boolean isMuteAudio() {
        return muteAudio;
    }

    public boolean isMuteVideo() {
        return muteVideo;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public void setMuteAudio(boolean muteAudio) {
        this.muteAudio = muteAudio;
    }

    public void setMuteVideo(boolean muteVideo) {
        this.muteVideo = muteVideo;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }
}
