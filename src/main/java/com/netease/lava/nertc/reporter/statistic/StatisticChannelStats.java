package com.netease.lava.nertc.reporter.statistic;

/**
 * Traffic, bitrate, loss, jitter and rtt of the whole channel in one stats round.
 */
public class StatisticChannelStats {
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
    public int rxAudioPacketLossRate;
    public int rxVideoPacketLossRate;
    public long rxAudioPacketLossSum;
    public int rxVideoPacketLossSum;
    public int rxAudioJitter;
    public int rxVideoJitter;
}
