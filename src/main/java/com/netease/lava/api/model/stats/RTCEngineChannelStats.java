/*
 * Holds one snapshot of channel-wide transmit and receive statistics (bytes, kilobit rates,
 * round-trip times, loss and jitter) as public fields. Each field has a getter for readers and a
 * setter marked @CalledByNative for filling it. The lifecycle follows a pooled pattern: obtain
 * returns a zeroed instance, either taken from a static soft-reference pool or newly created; the
 * setters fill it; and recycle offers it back. Each pool access synchronizes on mPoolSync, and an
 * instance must not be used after recycle, since a later obtain may hand it out again and reset
 * it.
 */
package com.netease.lava.api.model.stats;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Queue;

public class RTCEngineChannelStats {

    /**
     * Cap on queued entries, checked only in recycle; the ArrayDeque argument sets an initial
     * capacity, not a limit.
     */
    public static final int MAX_CACHE_SIZE = 2;
    /**
     * Soft references let the collector reclaim idle pooled objects; a cleared entry is discarded
     * only when obtain polls it.
     */
    public static Queue<SoftReference<RTCEngineChannelStats>> mPool = new ArrayDeque<>(MAX_CACHE_SIZE);
    public static final Object mPoolSync = new Object();

    /**
     * Widths are mixed: rxVideoPacketLossSum is an int while rxAudioPacketLossSum is a long, and
     * each setter and getter uses its field's type, so changing one type means changing its setter
     * and getter too.
     */
    public long downRtt;
    public int rxVideoKBitRate;
    public int rxVideoPacketLossSum;
    public long totalDuration;
    public long txBytes;
    public int txVideoKBitRate;
    public int txAudioKBitRate;
    public long upRtt;
    public int rxAudioKBitRate;
    public long txVideoBytes;
    public long rxAudioBytes;
    public long rxVideoBytes;
    public long txAudioBytes;
    public long rxBytes;
    public int rxVideoPacketLossRate;
    public long rxAudioPacketLossSum;
    public int rxAudioJitter;
    public int rxVideoJitter;
    public int rxAudioPacketLossRate;

    public long getDownRtt() {
        return downRtt;
    }

    public long getRxAudioBytes() {
        return rxAudioBytes;
    }

    public int getRxAudioJitter() {
        return rxAudioJitter;
    }

    public int getRxAudioKBitRate() {
        return rxAudioKBitRate;
    }

    public int getRxAudioPacketLossRate() {
        return rxAudioPacketLossRate;
    }

    public long getRxAudioPacketLossSum() {
        return rxAudioPacketLossSum;
    }

    public long getRxBytes() {
        return rxBytes;
    }

    public long getRxVideoBytes() {
        return rxVideoBytes;
    }

    public int getRxVideoJitter() {
        return rxVideoJitter;
    }

    public int getRxVideoKBitRate() {
        return rxVideoKBitRate;
    }

    public int getRxVideoPacketLossRate() {
        return rxVideoPacketLossRate;
    }

    public int getRxVideoPacketLossSum() {
        return rxVideoPacketLossSum;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public long getTxAudioBytes() {
        return txAudioBytes;
    }

    public int getTxAudioKBitRate() {
        return txAudioKBitRate;
    }

    public long getTxBytes() {
        return txBytes;
    }

    public long getTxVideoBytes() {
        return txVideoBytes;
    }

    public int getTxVideoKBitRate() {
        return txVideoKBitRate;
    }

    public long getUpRtt() {
        return upRtt;
    }

    @CalledByNative
    @Keep
    public static RTCEngineChannelStats obtain() {
        synchronized (mPoolSync) {
            RTCEngineChannelStats channelStats = null;
            if (mPool.size() > 0) {
                // poll removes the head entry; get yields null if the referent was cleared, in
                // which case the next step allocates a fresh instance.
                channelStats = mPool.poll().get();
            }
            if (channelStats == null) {
                channelStats = new RTCEngineChannelStats();
            }

            // Reset applies to both reused and new instances, so no value from a previous snapshot
            // carries over.
            channelStats.reset();
            return channelStats;
        }
    }

    @CalledByNative
    @Keep
    public void recycle() {
        synchronized (mPoolSync) {
            // When two entries are already queued, the instance is dropped and left to the
            // collector; duplicates are not detected, so recycling one object twice queues it
            // twice.
            if (mPool.size() < MAX_CACHE_SIZE) {
                mPool.add(new SoftReference<>(this));
            }
        }
    }

    /**
     * Every field must be listed here; a field added to the class but not reset would carry its
     * last value into the next obtain.
     */
    private void reset() {
        totalDuration = 0;
        txBytes = 0;
        txAudioBytes = 0;
        txVideoBytes = 0;
        rxBytes = 0;
        rxAudioBytes = 0;
        rxVideoBytes = 0;
        rxAudioKBitRate = 0;
        rxVideoKBitRate = 0;
        txAudioKBitRate = 0;
        txVideoKBitRate = 0;
        upRtt = 0;
        downRtt = 0;
        rxAudioPacketLossRate = 0;
        rxVideoPacketLossRate = 0;
        rxAudioPacketLossSum = 0;
        rxVideoPacketLossSum = 0;
        rxAudioJitter = 0;
        rxVideoJitter = 0;
    }

    /**
     * Setters store values unchanged, with no validation.
     */
    @CalledByNative @Keep
    public void setDownRtt(long downRtt) {
        this.downRtt = downRtt;
    }

    @CalledByNative @Keep
    public void setRxAudioBytes(long rxAudioBytes) {
        this.rxAudioBytes = rxAudioBytes;
    }

    @CalledByNative @Keep
    public void setRxAudioJitter(int rxAudioJitter) {
        this.rxAudioJitter = rxAudioJitter;
    }

    @CalledByNative @Keep
    public void setRxAudioKBitRate(int rxAudioKBitRate) {
        this.rxAudioKBitRate = rxAudioKBitRate;
    }

    @CalledByNative @Keep
    public void setRxAudioPacketLossRate(int rxAudioPacketLossRate) {
        this.rxAudioPacketLossRate = rxAudioPacketLossRate;
    }

    @CalledByNative @Keep
    public void setRxAudioPacketLossSum(long rxAudioPacketLossSum) {
        this.rxAudioPacketLossSum = rxAudioPacketLossSum;
    }

    @CalledByNative @Keep
    public void setRxBytes(long rxBytes) {
        this.rxBytes = rxBytes;
    }

    @CalledByNative @Keep
    public void setRxVideoBytes(long rxVideoBytes) {
        this.rxVideoBytes = rxVideoBytes;
    }

    @CalledByNative @Keep
    public void setRxVideoJitter(int rxVideoJitter) {
        this.rxVideoJitter = rxVideoJitter;
    }

    @CalledByNative @Keep
    public void setRxVideoKBitRate(int rxVideoKBitRate) {
        this.rxVideoKBitRate = rxVideoKBitRate;
    }

    @CalledByNative @Keep
    public void setRxVideoPacketLossRate(int rxVideoPacketLossRate) {
        this.rxVideoPacketLossRate = rxVideoPacketLossRate;
    }

    @CalledByNative @Keep
    public void setRxVideoPacketLossSum(int rxVideoPacketLossSum) {
        this.rxVideoPacketLossSum = rxVideoPacketLossSum;
    }

    @CalledByNative @Keep
    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    @CalledByNative @Keep
    public void setTxAudioBytes(long txAudioBytes) {
        this.txAudioBytes = txAudioBytes;
    }

    @CalledByNative @Keep
    public void setTxAudioKBitRate(int txAudioKBitRate) {
        this.txAudioKBitRate = txAudioKBitRate;
    }

    @CalledByNative @Keep
    public void setTxBytes(long txBytes) {
        this.txBytes = txBytes;
    }

    @CalledByNative @Keep
    public void setTxVideoBytes(long txVideoBytes) {
        this.txVideoBytes = txVideoBytes;
    }

    @CalledByNative @Keep
    public void setTxVideoKBitRate(int txVideoKBitRate) {
        this.txVideoKBitRate = txVideoKBitRate;
    }

    @CalledByNative @Keep
    public void setUpRtt(long upRtt) {
        this.upRtt = upRtt;
    }

}
