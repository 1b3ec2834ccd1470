/*
 * Holds one remote user's receive stats for a round. The audio and video parts stay null until
 * stats of that kind arrive, and a null part is left out of the report.
 */
package com.netease.lava.nertc.reporter.statistic;

/**
 * One remote user's received audio and video in one stats round.
 */
public class StatisticRx {
    public AudioRxStats audioRxStats;
    public VideoRxStats videoRxStats;

    public static class AudioRxStats {
        public int bytesRecvPerSec;
        public int packetsLostRate;
        public int outputLevel;
        public long totalFrozenTime;
        public int frozenRate;
    }

    public static class VideoRxStats {
        public int bytesRecvPerSec;
        public int packetLossRate;
        public int width;
        public int height;
        public int framerate;
        /**
         * This defaults to 0, which StatisticBean reads as "not reported by the view yet".
         */
        public int renderFrameRate;
        public int toRenderFrameRate;
        public long totalFrozenTime;
        public int frozenRate;
        public int availableReceiveBandwidth;
    }
}
