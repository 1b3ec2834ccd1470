package com.netease.yunxin.meeting.sdk.model;

/**
 * 举手操作类型
 */
public class HandsUpSubType {

    /**
     * 视频举手
     */
    public static int memberHandsUp = 1;
    /**
     * 视频放下手
     */
    public static int memberHandsUpDown = 2;
    /**
     * 主持人拒绝音频举手
     */
    public static int hostRejectAudioHandsUp = 3;
    /**
     * 主持人同意音频举手
     */
    public static int hostAgreeAudioHandsUp = 4;
}
