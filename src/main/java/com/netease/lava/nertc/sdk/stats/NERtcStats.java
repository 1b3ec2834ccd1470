/*
 * Flat holder of whole-call figures for one stats round. It covers device and app CPU and memory,
 * and call duration. It has sent and received byte totals, each split into audio and video. It has
 * bitrates and uplink and downlink round-trip times. It also has loss rate, loss total and jitter
 * for each direction and media.
 */
package com.netease.lava.nertc.sdk.stats;

/**
 * Statistics of the whole call: CPU and memory, traffic, bitrates, loss, jitter and rtt.
 */
public class NERtcStats {
    public int cpuAppUsage;
    public int cpuTotalUsage;
    public int memoryAppUsageRatio;
    public int memoryTotalUsageRatio;
    public long memoryAppUsageInKBytes;
    public long totalDuration;
    public long txBytes;
    public long rxBytes;
    public long txAudioBytes;
    public long txVideoBytes;
    public long rxAudioBytes;
    public long rxVideoBytes;
    public int txAudioKBitRate;
    public int txVideoKBitRate;
    public int rxAudioKBitRate;
    public int rxVideoKBitRate;
    public long upRtt;
    public long downRtt;
    public int txAudioPacketLossRate;
    public int txVideoPacketLossRate;
    public int txAudioPacketLossSum;
    public int txVideoPacketLossSum;
    public int txAudioJitter;
    public int txVideoJitter;
    public int rxAudioPacketLossRate;
    public int rxVideoPacketLossRate;
    public long rxAudioPacketLossSum;
    public int rxVideoPacketLossSum;
    public int rxAudioJitter;
    public int rxVideoJitter;
}
