/*
 * Integer codes for audio control sub-types; the fields are static but not final, so any code can
 * reassign them.
 */
package com.netease.yunxin.meeting.sdk.model;

public class AudioSubType {
    /**
     * 主持人开启全体静音
     */
    public static int muteAllOpenOn = 2;
    /**
     * 主持人解除全体静音
     */
    public static int unMuteAll = 3;
    public static int muteAudioHandsUpOn = 4;
    public static int muteAllOpenOff = 1;
}
