/*
 * Integer codes for why a session ended, from 0 (normal leave) up to 4 (timeout).
 */
package com.netease.lava.api.model;

/**
 * Reasons for leaving the conference
 *
 */
public interface RTCSessionLeaveReason {
    int kRtcSessionLeaveNormal = 0;
    int kRtcSessionLeaveForFailOver = 1;
    int kRtcSessionLeaveUpdate = 2;
    int kRtcSessionLeaveForKick = 3;
    int kRtcSessionLeaveTimeOut = 4;
}
