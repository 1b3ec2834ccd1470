/*
 * Resolution levels numbered 1 to 4; the maximum shares the top value.
 */
package com.netease.lava.api.model;

/**
 * Video resolution setting
 *
 */
public interface RTCVideoProfile {
    int kVideoProfileLow = 1;
    int kVideoProfileStandard = 2;
    int kVideoProfileHD720P = 3;
    int kVideoProfileHD1080p = 4;
    int kVideoProfileMAX = 4;
}
