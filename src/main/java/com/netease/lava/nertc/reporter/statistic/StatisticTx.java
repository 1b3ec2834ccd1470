/*
 * Groups the local user's sent-media figures for one stats round into two holders, one for audio
 * and one for video, each with its own loss, jitter and rate fields.
 */
package com.netease.lava.nertc.reporter.statistic;

/**
 * The local user's sent audio and video in one stats round.
 */
public class StatisticTx {
    public AudioTxStats audioTxStats;
    public VideoTxStats videoTxStats;

    /**
     * Unlike video, audio carries rtt and capture volume, and splits its bitrate into transmitted
     * and retransmitted parts.
     */
    public static class AudioTxStats {
        public int bytesSentPerSec;
        public int packetsLost;
        public int packetsLostRate;
        public int jitterMs;
        public long rtt;
        public int capVolume;
        public int transmitBitrate;
        public int retransmitBitrate;
    }

    public static class VideoTxStats {
        public int bytesSentPerSec;
        public int packetsLost;
        public int packetsLostRate;
        public int jitterMs;
        public int width;
        public int height;
        public int framerate;
        public int captureFrameRate;
        public int targetEncBitrate;
        public int availableSendBandwidth;
    }
}
