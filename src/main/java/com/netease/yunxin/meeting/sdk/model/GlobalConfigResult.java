/*
 * Holder for global meeting settings: focus switch interval, recording flags and mode, and a
 * nested DeviceConfig.
 */
package com.netease.yunxin.meeting.sdk.model;

public class GlobalConfigResult {
    /**
     * 焦点切换时间间隔
     */
    public int focusSwitchInterval;
    public DeviceConfig deviceConfig;
    /**
     * 是否录制音频文件
     */
    public boolean meetingRecordAudioEnable;

    /**
     * 是否录制视频
     */
    public boolean meetingRecordVideoEnable;
    /**
     * 会议录制模式
     */
    public int meetingRecordMode;
}
