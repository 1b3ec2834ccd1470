package com.netease.lava.nertc.sdk.stats;

/**
 * A user's uplink and downlink quality.
 */
public class NERtcNetworkQualityInfo {
    public long userId;
    public int upStatus;
    public int downStatus;
}
