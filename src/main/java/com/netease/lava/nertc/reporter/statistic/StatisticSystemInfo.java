package com.netease.lava.nertc.reporter.statistic;

/**
 * CPU and memory load of the device and of the app in one stats round.
 */
public class StatisticSystemInfo {
    public int cpuAppUsage;
    public int cpuTotalUsage;
    public int memoryLoad;
    public int appMemoryLoad;
    public long appMemoryUsage;
}
