/*
 * Gathers one stats round from the engine's callbacks, each setter copying what it needs into
 * plain objects owned here. Channel, system and audio-device stats are replaced as a whole on each
 * call. Send stats are filled field by field into lazily created audio and video parts of one
 * shared Tx object. Receive stats are kept per remote uid, in an entry created the first time that
 * uid appears. A part that never received a callback stays null. StatisticManager later serializes
 * all of it.
 */
package com.netease.lava.nertc.reporter.statistic;

import android.util.LongSparseArray;

import com.netease.lava.api.model.stats.RTCEngineAudioDeviceStats;
import com.netease.lava.api.model.stats.RTCEngineAudioRecvStats;
import com.netease.lava.api.model.stats.RTCEngineAudioSendBweStats;
import com.netease.lava.api.model.stats.RTCEngineAudioSendStats;
import com.netease.lava.api.model.stats.RTCEngineChannelStats;
import com.netease.lava.api.model.stats.RTCEngineSystemStats;
import com.netease.lava.api.model.stats.RTCEngineVideoRecvBweStats;
import com.netease.lava.api.model.stats.RTCEngineVideoRecvStats;
import com.netease.lava.api.model.stats.RTCEngineVideoSendBweStats;
import com.netease.lava.api.model.stats.RTCEngineVideoSendStats;

/**
 * One stats round. The engine's stats objects are pooled and recycled right after each callback,
 * so their values are copied here.
 */
public class StatisticBean {
    private StatisticChannelStats channelStats;
    private StatisticSystemInfo systemInfo;
    private StatisticAudioDeviceStats recordAudioDeviceStats;
    private StatisticAudioDeviceStats playoutAudioDeviceStats;
    private final StatisticTx statisticTx = new StatisticTx();
    /**
     * Maps each remote uid to its receive stats. Entries are only ever added, never removed,
     * within a round.
     */
    private final LongSparseArray<StatisticRx> statisticRxSparseArray = new LongSparseArray<>();

    public StatisticChannelStats getChannelStats() {
        return channelStats;
    }

    public StatisticSystemInfo getSystemInfo() {
        return systemInfo;
    }

    public StatisticTx getStatisticTx() {
        return statisticTx;
    }

    public StatisticAudioDeviceStats getRecordAudioDeviceStats() {
        return recordAudioDeviceStats;
    }

    public StatisticAudioDeviceStats getPlayoutAudioDeviceStats() {
        return playoutAudioDeviceStats;
    }

    public LongSparseArray<StatisticRx> getStatisticRxSparseArray() {
        return statisticRxSparseArray;
    }

    /**
     * A fresh object is built on each call, so a later channel callback in the same round fully
     * replaces the earlier values.
     */
    public void setChannelStats(RTCEngineChannelStats s) {
        StatisticChannelStats c = new StatisticChannelStats();
        c.totalDuration = s.totalDuration;
        c.txBytes = s.txBytes;
        c.rxBytes = s.rxBytes;
        c.txAudioBytes = s.txAudioBytes;
        c.txVideoBytes = s.txVideoBytes;
        c.rxAudioBytes = s.rxAudioBytes;
        c.rxVideoBytes = s.rxVideoBytes;
        c.txAudioKBitRate = s.txAudioKBitRate;
        c.txVideoKBitRate = s.txVideoKBitRate;
        c.rxAudioKBitRate = s.rxAudioKBitRate;
        c.rxVideoKBitRate = s.rxVideoKBitRate;
        c.upRtt = s.upRtt;
        c.downRtt = s.downRtt;
        c.rxAudioPacketLossRate = s.rxAudioPacketLossRate;
        c.rxVideoPacketLossRate = s.rxVideoPacketLossRate;
        c.rxAudioPacketLossSum = s.rxAudioPacketLossSum;
        c.rxVideoPacketLossSum = s.rxVideoPacketLossSum;
        c.rxAudioJitter = s.rxAudioJitter;
        c.rxVideoJitter = s.rxVideoJitter;
        channelStats = c;
    }

    /**
     * The engine counts the app's CPU as its total usage; the device's CPU is what is not idle.
     */
    public void setSystemStats(RTCEngineSystemStats s) {
        StatisticSystemInfo info = new StatisticSystemInfo();
        info.cpuAppUsage = s.totalCpuUsage;
        // For example, an idle usage of 70 gives a device usage of 100 - 70 = 30, while the app
        // usage is taken directly from totalCpuUsage.
        info.cpuTotalUsage = 100 - s.idleCpuUsage;
        info.memoryLoad = s.memoryLoad;
        info.appMemoryLoad = s.appMemoryLoad;
        info.appMemoryUsage = s.appWorkingSetSize;
        systemInfo = info;
    }

    public void setAudioDeviceStats(RTCEngineAudioDeviceStats s) {
        StatisticAudioDeviceStats d = new StatisticAudioDeviceStats();
        d.sampleRate = s.getSampleRate();
        d.channels = s.getChannels();
        d.level = s.getLevel();
        d.delayMs = s.getDelayMs();
        // The direction flag picks the slot. A second callback for the same direction replaces the
        // first, and the other direction's slot is left alone.
        if (s.isRecord()) {
            recordAudioDeviceStats = d;
        } else {
            playoutAudioDeviceStats = d;
        }
    }

    public void setAudioSendStats(RTCEngineAudioSendStats s) {
        // Audio send stats and send bandwidth stats fill the same object, so the order of the two
        // callbacks doesn't matter and neither one clears the other's fields.
        StatisticTx.AudioTxStats a = audioTx();
        a.bytesSentPerSec = s.bytesSentPerSec;
        a.packetsLost = s.packetsLost;
        a.packetsLostRate = s.packetsLostRate;
        a.jitterMs = s.jitterMs;
        a.rtt = s.rtt;
        a.capVolume = s.audioCapVolume;
    }

    public void setAudioSendBweStats(RTCEngineAudioSendBweStats s) {
        StatisticTx.AudioTxStats a = audioTx();
        a.transmitBitrate = s.transmitBitrate;
        a.retransmitBitrate = s.retransmitBitrate;
    }

    public void setVideoSendStats(RTCEngineVideoSendStats s) {
        StatisticTx.VideoTxStats v = videoTx();
        v.bytesSentPerSec = s.bytesSentPerSec;
        v.packetsLost = s.packetsLost;
        v.packetsLostRate = s.packetsLostRate;
        v.jitterMs = s.jitterMs;
        v.width = s.width;
        v.height = s.height;
        v.framerate = s.framerate;
        v.captureFrameRate = s.captureFrameRate;
    }

    public void setVideoSendBweStats(RTCEngineVideoSendBweStats s) {
        StatisticTx.VideoTxStats v = videoTx();
        v.targetEncBitrate = s.targetEncBitrate;
        v.availableSendBandwidth = s.availableSendBandwidth;
    }

    public void setAudioRecvStats(RTCEngineAudioRecvStats s) {
        // Audio receive stats do not go through videoRx, so a uid with audio only has a null video
        // part.
        StatisticRx rx = rx(s.getUserID());
        if (rx.audioRxStats == null) {
            rx.audioRxStats = new StatisticRx.AudioRxStats();
        }
        rx.audioRxStats.bytesRecvPerSec = s.getBytesRecvPerSec();
        rx.audioRxStats.packetsLostRate = s.getPacketsLostRate();
        rx.audioRxStats.outputLevel = s.getOutputLevel();
        rx.audioRxStats.totalFrozenTime = s.getTotalFrozenTime();
        rx.audioRxStats.frozenRate = s.getFrozenRate();
    }

    public void setVideoRecvStats(RTCEngineVideoRecvStats s) {
        StatisticRx.VideoRxStats v = videoRx(s.getUserID());
        v.bytesRecvPerSec = s.bytesRecvPerSec;
        v.packetLossRate = s.packetLossRate;
        v.width = s.width;
        v.height = s.height;
        v.framerate = s.framerate;
        v.totalFrozenTime = s.totalFrozenTime;
        v.frozenRate = s.frozenRate;
        // The engine's render rate counts only when the view reported none.
        if (v.renderFrameRate == 0) {
            v.renderFrameRate = s.renderFrameRate;
        }
    }

    /**
     * Frame rates measured by the user's view: drawn, and handed to the view.
     */
    public void setVideoRecvExtraStats(long uid, int renderFps, int toRenderFps) {
        StatisticRx.VideoRxStats v = videoRx(uid);
        // This can create the uid's entry before any engine stats arrive for it, so the view's
        // values can be the first ones stored.
        v.renderFrameRate = renderFps;
        v.toRenderFrameRate = toRenderFps;
    }

    public void setVideoRecvBweStats(RTCEngineVideoRecvBweStats s) {
        videoRx(s.getUserID()).availableReceiveBandwidth = s.getAvailableReceiveBandwidth();
    }

    /**
     * The audio part is created on first use and then reused for the rest of the round.
     */
    private StatisticTx.AudioTxStats audioTx() {
        if (statisticTx.audioTxStats == null) {
            statisticTx.audioTxStats = new StatisticTx.AudioTxStats();
        }
        return statisticTx.audioTxStats;
    }

    private StatisticTx.VideoTxStats videoTx() {
        if (statisticTx.videoTxStats == null) {
            statisticTx.videoTxStats = new StatisticTx.VideoTxStats();
        }
        return statisticTx.videoTxStats;
    }

    /**
     * Looks up the uid's entry and creates an empty one when it is missing, so that every caller
     * gets a non-null entry to write into.
     */
    private StatisticRx rx(long uid) {
        StatisticRx rx = statisticRxSparseArray.get(uid);
        if (rx == null) {
            rx = new StatisticRx();
            statisticRxSparseArray.put(uid, rx);
        }
        return rx;
    }

    private StatisticRx.VideoRxStats videoRx(long uid) {
        StatisticRx rx = rx(uid);
        if (rx.videoRxStats == null) {
            rx.videoRxStats = new StatisticRx.VideoRxStats();
        }
        return rx.videoRxStats;
    }
}
