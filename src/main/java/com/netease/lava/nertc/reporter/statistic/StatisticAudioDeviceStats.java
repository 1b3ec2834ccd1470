package com.netease.lava.nertc.reporter.statistic;

/**
 * Format and level of the recording or playout device in one stats round.
 */
public class StatisticAudioDeviceStats {
    public int sampleRate;
    public int channels;
    public int level;
    public long delayMs;
}
