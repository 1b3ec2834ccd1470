/*
 * Process-wide mutable settings for meeting recording switches and mode, plus the
 * speaker-detection polling period, 4000 ms by default.
 */
package com.netease.yunxin.meeting.sdk.config;

public class GlobalConfig {

    public static boolean meetingRecordAudioEnable;

    public static boolean meetingRecordVideoEnable;

    public static int meetingRecordMode;

    /**
     * 说话人检测轮询周期 ms
     */
    public static int checkSpeakerInterval = 4000;

}
