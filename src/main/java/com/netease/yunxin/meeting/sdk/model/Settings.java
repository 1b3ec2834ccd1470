/*
 * Plain holder for two meeting audio flags as public fields with getters and setters; both default
 * to false until set, and the setters only assign without any check.
 */
package com.netease.yunxin.meeting.sdk.model;

public class Settings {
    /**
     * 是否允许与会者解除静音
     */
    public boolean allowSelfAudioOn;
    /**
     * 是否开启与会者静音
     */
    public boolean attendeeAudioOff;

    public boolean isAllowSelfAudioOn() {
        return allowSelfAudioOn;
    }

    public boolean isAttendeeAudioOff() {
        return attendeeAudioOff;
    }

    public void setAllowSelfAudioOn(boolean allowSelfAudioOn) {
        this.allowSelfAudioOn = allowSelfAudioOn;
    }

    public void setAttendeeAudioOff(boolean attendeeAudioOff) {
        this.attendeeAudioOff = attendeeAudioOff;
    }

}
