/*
 * Holds one snapshot of audio receive statistics for a single user and source: byte and packet
 * counts, loss and repair rates, decoder packet counts, jitter-buffer and playout delays, and
 * bitrates. Setters marked @CalledByNative fill it, and getters and toString read it. Objects use
 * the same soft-reference pool pattern as the device stats class. obtain reuses or creates an
 * instance under mPoolSync and resets it. recycle hands the instance back while fewer than
 * MAX_CACHE_SIZE entries are held.
 */
package com.netease.lava.api.model.stats;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Queue;

/**
 * 音频接收统计数据
 */
@Keep
public class RTCEngineAudioRecvStats
{
	/**
	 * userID and sourceID say whose stream the numbers belong to; every other field is a
	 * measurement for that stream.
	 */
	public long userID;
	public String sourceID;
	public long bytesReceived;
	/**
	 * A per-second rate, unlike the cumulative bytesReceived above, so the two cannot be compared
	 * without a time span.
	 */
	public int bytesRecvPerSec;
	public int packetsReceived;
	public int packetsLost;
	public int packetsLostRate;
	public int packetsPlayLostRate;
	public int outputLevel;
	public int decodingNormal;
	public int decodingPLC;
	public int decodingPLCCNG;
	public int stuckDurationMs;
	public int currentDelayMs;
	public int targetDelayMs;
	public int accelerateRate;
	/**
	 * totalDuration and totalLevel are the only float fields. Per its getter, totalDuration is in
	 * seconds, so convert it before comparing it with millisecond fields such as stuckDurationMs.
	 */
	public float totalDuration;
	public float totalLevel;
	public int jitterMs;
	public long totalFrozenTime;
	public int frozenRate;
	public long rtt;
	public int actualJitterDelay;
	public int targetJitterDelay;
	public int minRtxDelay;
	public int syncDelay;
	public int audioFecRepairRate;
	public int redRepairRat;
	public int reTransmitRepairRate;
	public int audioDtxRate;
	public int maxJitterPeakDelayMs;
	public int maxIatPackets;
	public int audioPlayDiffTime;
	public int transmitMediaBitrate;
	public int audioRedBitrate;
	public int retransmitBitrate;
	public int transmitBitrate;
	/**
	 * These four fields are declared last and have no getter comments. Their setters sit at the
	 * end of the setter list and their getters after toString.
	 */
	public int audioRelativeDelayMs;
	public int audioCurrentDelayMs;
	public int audioRecvPktTime;
	public int audioRecvPktCount;

	/**
	 * 用户ID
	 */
	public long getUserID()
	{
		return userID;
	}

	/**
	 * 音频源ID
	 */
	public String getSourceID()
	{
		return sourceID;
	}

	/**
	 * 累计接收字节
	 */
	public long getBytesReceived()
	{
		return bytesReceived;
	}

	/**
	 * 接收速率（每秒接收字节数）
	 */
	public int getBytesRecvPerSec()
	{
		return bytesRecvPerSec;
	}

	/**
	 * 累计接收的音频包数
	 */
	public int getPacketsReceived()
	{
		return packetsReceived;
	}

	/**
	 * 累计音频丢包数
	 */
	public int getPacketsLost()
	{
		return packetsLost;
	}

	/**
	 * 丢包率
	 */
	public int getPacketsLostRate()
	{
		return packetsLostRate;
	}

	/**
	 * 音频播放丢包率
	 */
	public int getPacketsPlayLostRate()
	{
		return packetsPlayLostRate;
	}

	/**
	 * 音频PCM实时电平
	 */
	public int getOutputLevel()
	{
		return outputLevel;
	}

	/**
	 * 解码正常声音包数
	 */
	public int getDecodingNormal()
	{
		return decodingNormal;
	}

	/**
	 * 解码PLC包数
	 */
	public int getDecodingPLC()
	{
		return decodingPLC;
	}

	/**
	 * 解码CNG包解码
	 */
	public int getDecodingPLCCNG()
	{
		return decodingPLCCNG;
	}

	/**
	 * 音频播放的卡顿时长(ms)
	 */
	public int getStuckDurationMs()
	{
		return stuckDurationMs;
	}

	/**
	 * 当前音频播放延迟(ms)
	 */
	public int getCurrentDelayMs()
	{
		return currentDelayMs;
	}

	/**
	 * 当前音频playout引擎目标缓冲延迟(ms)
	 */
	public int getTargetDelayMs()
	{
		return targetDelayMs;
	}

	/**
	 * 音频抽帧速率
	 */
	public int getAccelerateRate()
	{
		return accelerateRate;
	}

	/**
	 * 统计的音频播放时长(s)
	 */
	public float getTotalDuration()
	{
		return totalDuration;
	}

	/**
	 * 音频PCM播放累计电平
	 */
	public float getTotalLevel()
	{
		return totalLevel;
	}

	/**
	 * 网络抖动(ms)
	 */
	public int getJitterMs()
	{
		return jitterMs;
	}

	/**
	 * 累计音频卡顿时长
	 */
	public long getTotalFrozenTime()
	{
		return totalFrozenTime;
	}

	/**
	 * 音频卡顿率
	 */
	public int getFrozenRate()
	{
		return frozenRate;
	}

	/**
	 * 网络RTT
	 */
	public long getRtt()
	{
		return rtt;
	}

	/**
	 * 实际抖动延时(ms)
	 */
	public int getActualJitterDelay()
	{
		return actualJitterDelay;
	}

	/**
	 * 目标抖动延时(ms)
	 */
	public int getTargetJitterDelay()
	{
		return targetJitterDelay;
	}

	/**
	 * 声音快速重传门槛(ms)
	 */
	public int getMinRtxDelay()
	{
		return minRtxDelay;
	}

	/**
	 * 音画同步延迟
	 */
	public int getSyncDelay()
	{
		return syncDelay;
	}

	/**
	 * Fec修复率
	 */
	public int getAudioFecRepairRate()
	{
		return audioFecRepairRate;
	}

	/**
	 * Red修复率
	 */
	public int getRedRepairRat()
	{
		return redRepairRat;
	}

	/**
	 * 重传修复率
	 */
	public int getReTransmitRepairRate()
	{
		return reTransmitRepairRate;
	}

	/**
	 * 静音包率
	 */
	public int getAudioDtxRate()
	{
		return audioDtxRate;
	}

	/**
	 * jitterbuffer的最大抖动峰值
	 */
	public int getMaxJitterPeakDelayMs()
	{
		return maxJitterPeakDelayMs;
	}

	/**
	 * jiterbuffer的最大完整帧缓冲数
	 */
	public int getMaxIatPackets()
	{
		return maxIatPackets;
	}

	/**
	 * 音频播放本地时间与ntp时间差
	 */
	public int getAudioPlayDiffTime()
	{
		return audioPlayDiffTime;
	}

	/**
	 * 音频收包总码率
	 */
	public int getTransmitMediaBitrate()
	{
		return transmitMediaBitrate;
	}

	/**
	 * audio red码率
	 */
	public int getAudioRedBitrate()
	{
		return audioRedBitrate;
	}

	/**
	 * 音频重传包码率
	 */
	public int getRetransmitBitrate()
	{
		return retransmitBitrate;
	}

	/**
	 * 音频带宽探测包码率
	 */
	public int getTransmitBitrate()
	{
		return transmitBitrate;
	}

	/**
	 * Each setter below only stores its argument, with no range or null check, so getters return
	 * values exactly as they were passed in.
	 */
	@CalledByNative
	@Keep
	public void setUserID(long userID)
	{
		this.userID = userID;
	}

	/**
	 * A null argument is stored as is, replacing the empty string that reset put there; toString
	 * then prints sourceID='null'.
	 */
	@CalledByNative
	@Keep
	public void setSourceID(String sourceID)
	{
		this.sourceID = sourceID;
	}

	@CalledByNative
	@Keep
	public void setBytesReceived(long bytesReceived)
	{
		this.bytesReceived = bytesReceived;
	}

	@CalledByNative
	@Keep
	public void setBytesRecvPerSec(int bytesRecvPerSec)
	{
		this.bytesRecvPerSec = bytesRecvPerSec;
	}

	@CalledByNative
	@Keep
	public void setPacketsReceived(int packetsReceived)
	{
		this.packetsReceived = packetsReceived;
	}

	@CalledByNative
	@Keep
	public void setPacketsLost(int packetsLost)
	{
		this.packetsLost = packetsLost;
	}

	@CalledByNative
	@Keep
	public void setPacketsLostRate(int packetsLostRate)
	{
		this.packetsLostRate = packetsLostRate;
	}

	@CalledByNative
	@Keep
	public void setPacketsPlayLostRate(int packetsPlayLostRate)
	{
		this.packetsPlayLostRate = packetsPlayLostRate;
	}

	@CalledByNative
	@Keep
	public void setOutputLevel(int outputLevel)
	{
		this.outputLevel = outputLevel;
	}

	@CalledByNative
	@Keep
	public void setDecodingNormal(int decodingNormal)
	{
		this.decodingNormal = decodingNormal;
	}

	@CalledByNative
	@Keep
	public void setDecodingPLC(int decodingPLC)
	{
		this.decodingPLC = decodingPLC;
	}

	@CalledByNative
	@Keep
	public void setDecodingPLCCNG(int decodingPLCCNG)
	{
		this.decodingPLCCNG = decodingPLCCNG;
	}

	@CalledByNative
	@Keep
	public void setStuckDurationMs(int stuckDurationMs)
	{
		this.stuckDurationMs = stuckDurationMs;
	}

	@CalledByNative
	@Keep
	public void setCurrentDelayMs(int currentDelayMs)
	{
		this.currentDelayMs = currentDelayMs;
	}

	@CalledByNative
	@Keep
	public void setTargetDelayMs(int targetDelayMs)
	{
		this.targetDelayMs = targetDelayMs;
	}

	@CalledByNative
	@Keep
	public void setAccelerateRate(int accelerateRate)
	{
		this.accelerateRate = accelerateRate;
	}

	@CalledByNative
	@Keep
	public void setTotalDuration(float totalDuration)
	{
		this.totalDuration = totalDuration;
	}

	@CalledByNative
	@Keep
	public void setTotalLevel(float totalLevel)
	{
		this.totalLevel = totalLevel;
	}

	@CalledByNative
	@Keep
	public void setJitterMs(int jitterMs)
	{
		this.jitterMs = jitterMs;
	}

	@CalledByNative
	@Keep
	public void setTotalFrozenTime(long totalFrozenTime)
	{
		this.totalFrozenTime = totalFrozenTime;
	}

	@CalledByNative
	@Keep
	public void setFrozenRate(int frozenRate)
	{
		this.frozenRate = frozenRate;
	}

	@CalledByNative
	@Keep
	public void setRtt(long rtt)
	{
		this.rtt = rtt;
	}

	@CalledByNative
	@Keep
	public void setActualJitterDelay(int actualJitterDelay)
	{
		this.actualJitterDelay = actualJitterDelay;
	}

	@CalledByNative
	@Keep
	public void setTargetJitterDelay(int targetJitterDelay)
	{
		this.targetJitterDelay = targetJitterDelay;
	}

	@CalledByNative
	@Keep
	public void setMinRtxDelay(int minRtxDelay)
	{
		this.minRtxDelay = minRtxDelay;
	}

	@CalledByNative
	@Keep
	public void setSyncDelay(int syncDelay)
	{
		this.syncDelay = syncDelay;
	}

	@CalledByNative
	@Keep
	public void setAudioFecRepairRate(int audioFecRepairRate)
	{
		this.audioFecRepairRate = audioFecRepairRate;
	}

	@CalledByNative
	@Keep
	public void setRedRepairRat(int redRepairRat)
	{
		this.redRepairRat = redRepairRat;
	}

	@CalledByNative
	@Keep
	public void setReTransmitRepairRate(int reTransmitRepairRate)
	{
		this.reTransmitRepairRate = reTransmitRepairRate;
	}

	@CalledByNative
	@Keep
	public void setAudioDtxRate(int audioDtxRate)
	{
		this.audioDtxRate = audioDtxRate;
	}

	@CalledByNative
	@Keep
	public void setMaxJitterPeakDelayMs(int maxJitterPeakDelayMs)
	{
		this.maxJitterPeakDelayMs = maxJitterPeakDelayMs;
	}

	@CalledByNative
	@Keep
	public void setMaxIatPackets(int maxIatPackets)
	{
		this.maxIatPackets = maxIatPackets;
	}

	@CalledByNative
	@Keep
	public void setAudioPlayDiffTime(int audioPlayDiffTime)
	{
		this.audioPlayDiffTime = audioPlayDiffTime;
	}

	@CalledByNative
	@Keep
	public void setTransmitMediaBitrate(int transmitMediaBitrate)
	{
		this.transmitMediaBitrate = transmitMediaBitrate;
	}

	@CalledByNative
	@Keep
	public void setAudioRedBitrate(int audioRedBitrate)
	{
		this.audioRedBitrate = audioRedBitrate;
	}

	@CalledByNative
	@Keep
	public void setRetransmitBitrate(int retransmitBitrate)
	{
		this.retransmitBitrate = retransmitBitrate;
	}

	@CalledByNative
	@Keep
	public void setTransmitBitrate(int transmitBitrate)
	{
		this.transmitBitrate = transmitBitrate;
	}

	@CalledByNative
	@Keep
	public void setAudioRelativeDelayMs(int audioRelativeDelayMs) {
		this.audioRelativeDelayMs = audioRelativeDelayMs;
	}

	@CalledByNative
	@Keep
	public void setAudioCurrentDelayMs(int audioCurrentDelayMs) {
		this.audioCurrentDelayMs = audioCurrentDelayMs;
	}

	@CalledByNative
	@Keep
	public void setAudioRecvPktTime(int audioRecvPktTime) {
		this.audioRecvPktTime = audioRecvPktTime;
	}

	@CalledByNative
	@Keep
	public void setAudioRecvPktCount(int audioRecvPktCount) {
		this.audioRecvPktCount = audioRecvPktCount;
	}

	//// Objects reuse

	public static final int MAX_CACHE_SIZE = 2;
	/**
	 * Static, so one pool of at most two entries is shared by all instances of this class. It is
	 * separate from the pools of the other stats classes, since each declares its own.
	 */
	public static Queue<SoftReference<RTCEngineAudioRecvStats>> mPool = new ArrayDeque<>(MAX_CACHE_SIZE);
	/**
	 * Guards mPool in both obtain and recycle, because ArrayDeque offers no synchronization of its
	 * own.
	 */
	public static final Object mPoolSync = new Object();

	/**
	 * Clears counters before obtain hands an object out. bytesRecvPerSec and the four audio fields
	 * declared last are not listed here, so a reused instance keeps their old values until their
	 * setters run.
	 */
	private void reset()
	{
		this.userID = 0;
		// Uses the empty string rather than null, so getSourceID after obtain returns a non-null
		// value unless setSourceID is later given null.
		this.sourceID = "";
		this.bytesReceived = 0;
		this.packetsReceived = 0;
		this.packetsLost = 0;
		this.packetsLostRate = 0;
		this.packetsPlayLostRate = 0;
		this.outputLevel = 0;
		this.decodingNormal = 0;
		this.decodingPLC = 0;
		this.decodingPLCCNG = 0;
		this.stuckDurationMs = 0;
		this.currentDelayMs = 0;
		this.targetDelayMs = 0;
		this.accelerateRate = 0;
		// Float fields are reset with the int literal 0, which widens to 0.0f.
		this.totalDuration = 0;
		this.totalLevel = 0;
		this.jitterMs = 0;
		this.totalFrozenTime = 0;
		this.frozenRate = 0;
		this.rtt = 0;
		this.actualJitterDelay = 0;
		this.targetJitterDelay = 0;
		this.minRtxDelay = 0;
		this.syncDelay = 0;
		this.audioFecRepairRate = 0;
		this.redRepairRat = 0;
		this.reTransmitRepairRate = 0;
		this.audioDtxRate = 0;
		this.maxJitterPeakDelayMs = 0;
		this.maxIatPackets = 0;
		this.audioPlayDiffTime = 0;
		this.transmitMediaBitrate = 0;
		this.audioRedBitrate = 0;
		this.retransmitBitrate = 0;
		this.transmitBitrate = 0;
	}

	/**
	 * Use this method to recycle the stats object to improve performance when you don't need it anymore.
	 * <p>
	 *
	 * NOTE: DO NOT use/visit this stats object anymore after you recycled it since the field values
	 * are subject to change once it was recycled.
	 */
	@CalledByNative
	@Keep
	public void recycle()
	{
		// Same lock as obtain, so a recycle and an obtain on different threads cannot change the
		// deque at the same time.
		synchronized (mPoolSync)
		{
			// With two entries already held, the object is dropped and left to the garbage
			// collector instead of growing the pool.
			if (mPool.size() < MAX_CACHE_SIZE)
			{
				// Only a soft reference is stored, so a pooled object that is never taken back out
				// can still be reclaimed under memory pressure.
				mPool.add(new SoftReference<>(this));
			}
		}
	}

	/**
	 * Returns an instance for the setters to fill. An instance that is never passed to recycle is
	 * not put back in the pool and is simply garbage collected.
	 */
	@CalledByNative
	@Keep
	public static RTCEngineAudioRecvStats obtain()
	{
		// The whole take-or-create-and-reset sequence runs under the lock, so two concurrent
		// callers cannot both take the same deque entry.
		synchronized (mPoolSync)
		{
			RTCEngineAudioRecvStats stats = null;

			if (mPool.size() > 0)
			{
				// Example: if the pooled referent was collected, poll still removes the entry and
				// get returns null. The pool shrinks by one and a new object is created below.
				stats = mPool.poll().get();
			}

			if (stats == null)
			{
				stats = new RTCEngineAudioRecvStats();
			}
			// Applied to reused and new instances alike, so callers start from the same reset
			// state either way.
			stats.reset();

			return stats;
		}
	}

	@Override
	public String toString() {
		// Lists every field, including bytesRecvPerSec and the four audio fields declared last.
		return "RTCEngineAudioRecvStats{" +
				"userID=" + userID +
				", sourceID='" + sourceID + '\'' +
				", bytesReceived=" + bytesReceived +
				", bytesRecvPerSec=" + bytesRecvPerSec +
				", packetsReceived=" + packetsReceived +
				", packetsLost=" + packetsLost +
				", packetsLostRate=" + packetsLostRate +
				", packetsPlayLostRate=" + packetsPlayLostRate +
				", outputLevel=" + outputLevel +
				", decodingNormal=" + decodingNormal +
				", decodingPLC=" + decodingPLC +
				", decodingPLCCNG=" + decodingPLCCNG +
				", stuckDurationMs=" + stuckDurationMs +
				", currentDelayMs=" + currentDelayMs +
				", targetDelayMs=" + targetDelayMs +
				", accelerateRate=" + accelerateRate +
				", totalDuration=" + totalDuration +
				", totalLevel=" + totalLevel +
				", jitterMs=" + jitterMs +
				", totalFrozenTime=" + totalFrozenTime +
				", frozenRate=" + frozenRate +
				", rtt=" + rtt +
				", actualJitterDelay=" + actualJitterDelay +
				", targetJitterDelay=" + targetJitterDelay +
				", minRtxDelay=" + minRtxDelay +
				", syncDelay=" + syncDelay +
				", audioFecRepairRate=" + audioFecRepairRate +
				", redRepairRat=" + redRepairRat +
				", reTransmitRepairRate=" + reTransmitRepairRate +
				", audioDtxRate=" + audioDtxRate +
				", maxJitterPeakDelayMs=" + maxJitterPeakDelayMs +
				", maxIatPackets=" + maxIatPackets +
				", audioPlayDiffTime=" + audioPlayDiffTime +
				", transmitMediaBitrate=" + transmitMediaBitrate +
				", audioRedBitrate=" + audioRedBitrate +
				", retransmitBitrate=" + retransmitBitrate +
				", transmitBitrate=" + transmitBitrate +
				", audioRelativeDelayMs=" + audioRelativeDelayMs +
				", audioCurrentDelayMs=" + audioCurrentDelayMs +
				", audioRecvPktTime=" + audioRecvPktTime +
				", audioRecvPktCount=" + audioRecvPktCount +
				'}';
	}

	public int getAudioCurrentDelayMs() {
		return audioCurrentDelayMs;
	}

	public int getAudioRecvPktTime() {
		return audioRecvPktTime;
	}

	public int getAudioRecvPktCount() {
		return audioRecvPktCount;
	}

	public int getAudioRelativeDelayMs() {
		return audioRelativeDelayMs;
	}
}
