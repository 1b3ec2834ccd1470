/*
 * Holder for gallery and stream-count limits, nested in GlobalConfigResult.
 */
package com.netease.yunxin.meeting.sdk.model;

public class DeviceConfig {
    /**
     * 画廊可显示最大画面数
     */
    public int galleryPageSize;
    /**
     * 双流URL个数
     */
    public int videoStreamCount;
}
