/*
 * Defines the two engine role codes: 1 for broadcaster, 2 for audience.
 */
package com.netease.lava.api.model;

public interface RTCRole {
    /**
     * 主播（采集）数据的音视频引擎角色
     */
    int BROADCASTER = 1;

    /**
     * 观众（消费）数据的音视频引擎角色
     */
    int AUDIENCE = 2;
}
