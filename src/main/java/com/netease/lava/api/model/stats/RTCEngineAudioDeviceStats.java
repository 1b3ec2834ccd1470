/*
 * Holds one snapshot of audio device counters, filled field by field through setters marked
 * @CalledByNative and read back through getters. Instances come from a small static pool: obtain
 * takes a pooled instance if its soft reference still holds it, otherwise creates one, then zeroes
 * the counters and returns it. recycle puts the instance back while fewer than MAX_CACHE_SIZE
 * entries are held. Both pool methods lock mPoolSync, but the fields themselves are written and
 * read without a lock.
 */
package com.netease.lava.api.model.stats;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Queue;

/**
 * 音频设备统计数据
 */
public class RTCEngineAudioDeviceStats
{
	/**
	 * reset does not clear this, so a pooled instance keeps its previous isRecord until setRecord
	 * writes it.
	 */
	public boolean isRecord;
	public long timeSince;
	public int sampleRate;
	public long callbacks;
	public long samples;
	public float rate;
	public int rateInPercent;
	public int level;
	public int channels;
	public long delayMs;
	public long callbackIntervalTime;
	public long handlerTime;
	public long hwCallbacks;
	public int mixExpCnt;

	/**
	 * 是否为录制设备 (true 表示录制设备，false 表示播放设备)
	 */
	public boolean isRecord()
	{
		return isRecord;
	}

	/**
	 * 自上次收回调以来到现在的时长，单位为毫秒
	 */
	public long getTimeSince()
	{
		return timeSince;
	}

	/**
	 * 当前的采样率
	 */
	public int getSampleRate()
	{
		return sampleRate;
	}

	/**
	 * 自上次收回调以来的回调次数
	 */
	public long getCallbacks()
	{
		return callbacks;
	}

	/**
	 * 自上次收回调以来的采样数
	 */
	public long getSamples()
	{
		return samples;
	}

	/**
	 * 自上次收回调以来的采样率
	 */
	public float getRate()
	{
		return rate;
	}

	/**
	 * 自上次收回调后的采样率百分比
	 */
	public int getRateInPercent()
	{
		return rateInPercent;
	}

	/**
	 * 当前的音频软件电平
	 */
	public int getLevel()
	{
		return level;
	}

	/**
	 * 当前的声道数
	 */
	public int getChannels()
	{
		return channels;
	}

	/**
	 * 音频引擎的延时(毫秒)
	 */
	public long getDelayMs()
	{
		return delayMs;
	}

	public long getCallbackIntervalTime()
	{
		return callbackIntervalTime;
	}

	public long getHandlerTime()
	{
		return handlerTime;
	}

	public long getHwCallbacks()
	{
		return hwCallbacks;
	}

	public int getMixExpCnt()
	{
		return mixExpCnt;
	}

	@Override
	public String toString()
	{
		// Only the first ten fields appear in the string; callbackIntervalTime, handlerTime,
		// hwCallbacks and mixExpCnt are left out.
		return "RTCEngineAudioDeviceStats{" +
				"isRecord=" + isRecord +
				", timeSince=" + timeSince +
				", sampleRate=" + sampleRate +
				", callbacks=" + callbacks +
				", samples=" + samples +
				", rate=" + rate +
				", rateInPercent=" + rateInPercent +
				", level=" + level +
				", channels=" + channels +
				", delayMs=" + delayMs +
				'}';
	}

	//// Objects reuse

	public static final int MAX_CACHE_SIZE = 2;
	/**
	 * Holds at most MAX_CACHE_SIZE (2) soft references. The ArrayDeque argument is only an initial
	 * capacity; the bound comes from the size check in recycle. Soft references let the garbage
	 * collector reclaim pooled instances under memory pressure.
	 */
	public static Queue<SoftReference<RTCEngineAudioDeviceStats>> mPool = new ArrayDeque<>(MAX_CACHE_SIZE);
	/**
	 * Shared lock for every access to mPool, since ArrayDeque has no synchronization of its own.
	 */
	public static final Object mPoolSync = new Object();

	/**
	 * Zeroes every numeric counter so values from an earlier use do not carry into a new report;
	 * isRecord is not touched.
	 */
	private void reset()
	{
		this.timeSince = 0;
		this.sampleRate = 0;
		this.callbacks = 0;
		this.samples = 0;
		this.rate = 0;
		this.rateInPercent = 0;
		this.level = 0;
		this.channels = 0;
		this.delayMs = 0;

		this.callbackIntervalTime = 0;
		this.handlerTime = 0;
		this.hwCallbacks = 0;
		this.mixExpCnt = 0;
	}

	@CalledByNative
	@Keep
	public static RTCEngineAudioDeviceStats obtain()
	{
		synchronized (mPoolSync)
		{
			RTCEngineAudioDeviceStats deviceStats = null;

			if (mPool.size() > 0)
			{
				// poll removes the head entry even when its referent was collected; get then
				// yields null and the check below allocates. Example: the pool holds one cleared
				// reference, so size is 1, poll empties the pool, get returns null, and a new
				// instance is built.
				deviceStats = mPool.poll().get();
			}

			if (deviceStats == null)
			{
				deviceStats = new RTCEngineAudioDeviceStats();
			}

			// Runs for reused and new objects alike; on a new one it changes nothing, because Java
			// fields start at zero.
			deviceStats.reset();

			return deviceStats;
		}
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
		synchronized (mPoolSync)
		{
			// When two references are already held, the instance is not stored and is left for the
			// garbage collector. A third recycle in a row with no obtain in between is dropped
			// this way.
			if (mPool.size() < MAX_CACHE_SIZE)
			{
				mPool.add(new SoftReference<>(this));
			}
		}
	}

	@CalledByNative
	@Keep
	public void setRecord(boolean record)
	{
		isRecord = record;
	}

	@CalledByNative
	@Keep
	public void setTimeSince(long timeSince)
	{
		this.timeSince = timeSince;
	}

	@CalledByNative
	@Keep
	public void setSampleRate(int sampleRate)
	{
		this.sampleRate = sampleRate;
	}

	@CalledByNative
	@Keep
	public void setCallbackIntervalTime(long callbackIntervalTime)
	{
		this.callbackIntervalTime = callbackIntervalTime;
	}

	@CalledByNative
	@Keep
	public void setCallbacks(long callbacks)
	{
		this.callbacks = callbacks;
	}

	@CalledByNative
	@Keep
	public void setSamples(long samples)
	{
		this.samples = samples;
	}

	@CalledByNative
	@Keep
	public void setRate(float rate)
	{
		this.rate = rate;
	}

	@CalledByNative
	@Keep
	public void setRateInPercent(int rateInPercent)
	{
		this.rateInPercent = rateInPercent;
	}

	@CalledByNative
	@Keep
	public void setLevel(int level)
	{
		this.level = level;
	}

	@CalledByNative
	@Keep
	public void setChannels(int channels)
	{
		this.channels = channels;
	}

	@CalledByNative
	@Keep
	public void setDelayMs(long delayMs)
	{
		this.delayMs = delayMs;
	}

	@CalledByNative
	@Keep
	public void setHandlerTime(long handlerTime)
	{
		this.handlerTime = handlerTime;
	}

	@CalledByNative
	@Keep
	public void setHwCallbacks(long hwCallbacks)
	{
		this.hwCallbacks = hwCallbacks;
	}

	@CalledByNative
	@Keep
	public void setMixExpCnt(int mixExpCnt)
	{
		this.mixExpCnt = mixExpCnt;
	}
}
