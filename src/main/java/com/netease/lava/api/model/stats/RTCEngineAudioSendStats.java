/*
 * Holds one snapshot of outgoing audio statistics as public fields. Each field has a getter for
 * readers and a setter marked @CalledByNative for filling it. Instances come from a small shared
 * pool: obtain hands out a pooled or new instance after clearing every field, the setters fill it,
 * and recycle offers it back. The pool, its lock and its cap are static and shared by every
 * instance of this class, and each pool access made here holds mPoolSync. An instance must not be
 * used after recycle, because a later obtain may return the same object and reset it.
 */
package com.netease.lava.api.model.stats;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Queue;

@Keep
public class RTCEngineAudioSendStats {
    // pool
    public static final int MAX_CACHE_SIZE = 2;
    /**
     * Holds soft references so the garbage collector may reclaim idle pooled objects under memory
     * pressure; an entry whose referent was cleared stays in the queue until obtain polls it.
     */
    public static Queue<SoftReference<RTCEngineAudioSendStats>> mPool = new ArrayDeque<>(MAX_CACHE_SIZE);
    /**
     * Lock guarding mPool; obtain and recycle both synchronize on it, since ArrayDeque itself is
     * not thread-safe.
     */
    public static final Object mPoolSync = new Object();

    /**
     * Stat fields are public and mutable; reset lists each one, so a field added here must also be
     * cleared in reset, and appended in toString if it should be printed.
     */
    public long userID;
    public String sourceID;
    public long bytesSent;
    public int bytesSentPerSec;
    public int packetsSent;
    public int packetsLost;
    public int packetsLostRate;
    public int inputLevel;
    public long rtt;
    public float residualEchoLikelihood;
    public float residualEchoLikelihoodRecentMax;
    public float totalDuration;
    public float totalLevel;
    public int jitterMs;
    public float apmOutLevel;
    public int apmAecDelayMs;
    public boolean apmNoiseInjectionFlag;
    public boolean apmEchoDetectionFlag;
    public boolean apmNoiseInjectionEnableFlag;
    public float nearInLevel;
    public int aecDelayAvg;
    public int redLayers;
    public int aecDtd;
    public int audioPcmEncodeCount;
    public int audioCapVolume;

    public int getAecDelayAvg() {
        return aecDelayAvg;
    }

    public int getAecDtd() {
        return aecDtd;
    }

    public int getApmAecDelayMs() {
        return apmAecDelayMs;
    }

    public float getApmOutLevel() {
        return apmOutLevel;
    }

    public int getAudioCapVolume() {
        return audioCapVolume;
    }

    public int getAudioPcmEncodeCount() {
        return audioPcmEncodeCount;
    }

    public long getBytesSent() {
        return bytesSent;
    }

    public int getBytesSentPerSec() {
        return bytesSentPerSec;
    }

    public int getInputLevel() {
        return inputLevel;
    }

    public int getJitterMs() {
        return jitterMs;
    }

    public float getNearInLevel() {
        return nearInLevel;
    }

    public int getPacketsLost() {
        return packetsLost;
    }

    public int getPacketsLostRate() {
        return packetsLostRate;
    }

    public int getPacketsSent() {
        return packetsSent;
    }

    public int getRedLayers() {
        return redLayers;
    }

    public float getResidualEchoLikelihood() {
        return residualEchoLikelihood;
    }

    public float getResidualEchoLikelihoodRecentMax() {
        return residualEchoLikelihoodRecentMax;
    }

    public long getRtt() {
        return rtt;
    }

    public String getSourceID() {
        return sourceID;
    }

    public float getTotalDuration() {
        return totalDuration;
    }

    public float getTotalLevel() {
        return totalLevel;
    }

    public long getUserID() {
        return userID;
    }

    public boolean isApmEchoDetectionFlag() {
        return apmEchoDetectionFlag;
    }

    public boolean isApmNoiseInjectionEnableFlag() {
        return apmNoiseInjectionEnableFlag;
    }

    public boolean isApmNoiseInjectionFlag() {
        return apmNoiseInjectionFlag;
    }

    @CalledByNative
    @Keep
    public static RTCEngineAudioSendStats obtain() {
        // The size check, the poll and the fallback run under one lock, so two threads cannot take
        // the same queued entry.
        synchronized (mPoolSync) {
            RTCEngineAudioSendStats audioSendStats = null;
            if (mPool.size() > 0) {
                // poll removes the head entry whether or not its referent survives, and get
                // returns null if the collector has cleared it; with one cleared entry queued, the
                // queue drops to size 0 and the next step allocates.
                audioSendStats = mPool.poll().get();
            }
            // Covers both an empty pool and a soft reference that was cleared.
            if (audioSendStats == null) {
                audioSendStats = new RTCEngineAudioSendStats();
            }

            // Reset runs for reused and new objects alike, so the caller always starts from zeroed
            // numbers, false flags and a non-null sourceID rather than the previous snapshot's
            // values.
            audioSendStats.reset();
            return audioSendStats;
        }
    }

    @CalledByNative
    @Keep
    public void recycle() {
        synchronized (mPoolSync) {
            // With the cap of 2, a third recycle while two entries are queued adds nothing and the
            // instance is left for garbage collection. No duplicate check is made: an instance
            // recycled twice takes two entries, and two later obtain calls would both return it.
            if (mPool.size() < MAX_CACHE_SIZE) {
                mPool.add(new SoftReference<>(this));
            }
        }
    }

    /**
     * Setters only assign, with no range checking, so any value passed in, including a negative
     * one, is stored as is.
     */
    @CalledByNative
    @Keep
    public void setAecDelayAvg(int aecDelayAvg) {
        this.aecDelayAvg = aecDelayAvg;
    }

    @CalledByNative
    @Keep
    public void setAecDtd(int aecDtd) {
        this.aecDtd = aecDtd;
    }

    @CalledByNative
    @Keep
    public void setApmAecDelayMs(int apmAecDelayMs) {
        this.apmAecDelayMs = apmAecDelayMs;
    }

    @CalledByNative
    @Keep
    public void setApmEchoDetectionFlag(boolean apmEchoDetectionFlag) {
        this.apmEchoDetectionFlag = apmEchoDetectionFlag;
    }

    @CalledByNative
    @Keep
    public void setApmNoiseInjectionEnableFlag(boolean apmNoiseInjectionEnableFlag) {
        this.apmNoiseInjectionEnableFlag = apmNoiseInjectionEnableFlag;
    }

    @CalledByNative
    @Keep
    public void setApmNoiseInjectionFlag(boolean apmNoiseInjectionFlag) {
        this.apmNoiseInjectionFlag = apmNoiseInjectionFlag;
    }

    @CalledByNative
    @Keep
    public void setApmOutLevel(float apmOutLevel) {
        this.apmOutLevel = apmOutLevel;
    }

    @CalledByNative
    @Keep
    public void setAudioCapVolume(int audioCapVolume) {
        this.audioCapVolume = audioCapVolume;
    }

    @CalledByNative
    @Keep
    public void setAudioPcmEncodeCount(int audioPcmEncodeCount) {
        this.audioPcmEncodeCount = audioPcmEncodeCount;
    }

    @CalledByNative
    @Keep
    public void setBytesSent(long bytesSent) {
        this.bytesSent = bytesSent;
    }

    @CalledByNative
    @Keep
    public void setBytesSentPerSec(int bytesSentPerSec) {
        this.bytesSentPerSec = bytesSentPerSec;
    }

    @CalledByNative
    @Keep
    public void setInputLevel(int inputLevel) {
        this.inputLevel = inputLevel;
    }

    @CalledByNative
    @Keep
    public void setJitterMs(int jitterMs) {
        this.jitterMs = jitterMs;
    }

    @CalledByNative
    @Keep
    public void setNearInLevel(float nearInLevel) {
        this.nearInLevel = nearInLevel;
    }

    @CalledByNative
    @Keep
    public void setPacketsLost(int packetsLost) {
        this.packetsLost = packetsLost;
    }

    @CalledByNative
    @Keep
    public void setPacketsLostRate(int packetsLostRate) {
        this.packetsLostRate = packetsLostRate;
    }

    @CalledByNative
    @Keep
    public void setPacketsSent(int packetsSent) {
        this.packetsSent = packetsSent;
    }

    @CalledByNative
    @Keep
    public void setRedLayers(int redLayers) {
        this.redLayers = redLayers;
    }

    @CalledByNative
    @Keep
    public void setResidualEchoLikelihood(float residualEchoLikelihood) {
        this.residualEchoLikelihood = residualEchoLikelihood;
    }

    @CalledByNative
    @Keep
    public void setResidualEchoLikelihoodRecentMax(float residualEchoLikelihoodRecentMax) {
        this.residualEchoLikelihoodRecentMax = residualEchoLikelihoodRecentMax;
    }

    @CalledByNative
    @Keep
    public void setRtt(long rtt) {
        this.rtt = rtt;
    }

    @CalledByNative
    @Keep
    public void setSourceID(String sourceID) {
        this.sourceID = sourceID;
    }

    @CalledByNative
    @Keep
    public void setTotalDuration(float totalDuration) {
        this.totalDuration = totalDuration;
    }

    @CalledByNative
    @Keep
    public void setTotalLevel(float totalLevel) {
        this.totalLevel = totalLevel;
    }

    @CalledByNative
    @Keep
    public void setUserID(long userID) {
        this.userID = userID;
    }

    @Override
    public String toString() {
        // Builds one line in field declaration order, with sourceID wrapped in single quotes;
        // StringBuilder would print a null sourceID as null, but reset never leaves it null.
        StringBuilder stringBuilder = new StringBuilder("RTCEngineAudioSendStats{");
        stringBuilder.append("userID=").append(userID);
        stringBuilder.append(", sourceID='").append(sourceID).append('\'');
        stringBuilder.append(", bytesSent=").append(bytesSent);
        stringBuilder.append(", bytesSentPerSec=").append(bytesSentPerSec);
        stringBuilder.append(", packetsSent=").append(packetsSent);
        stringBuilder.append(", packetsLost=").append(packetsLost);
        stringBuilder.append(", packetsLostRate=").append(packetsLostRate);
        stringBuilder.append(", inputLevel=").append(inputLevel);
        stringBuilder.append(", rtt=").append(rtt);
        stringBuilder.append(", residualEchoLikelihood=").append(residualEchoLikelihood);
        stringBuilder.append(", residualEchoLikelihoodRecentMax=").append(residualEchoLikelihoodRecentMax);
        stringBuilder.append(", totalDuration=").append(totalDuration);
        stringBuilder.append(", totalLevel=").append(totalLevel);
        stringBuilder.append(", jitterMs=").append(jitterMs);
        stringBuilder.append(", apmOutLevel=").append(apmOutLevel);
        stringBuilder.append(", apmAecDelayMs=").append(apmAecDelayMs);
        stringBuilder.append(", apmNoiseInjectionFlag=").append(apmNoiseInjectionFlag);
        stringBuilder.append(", apmEchoDetectionFlag=").append(apmEchoDetectionFlag);
        stringBuilder.append(", apmNoiseInjectionEnableFlag=").append(apmNoiseInjectionEnableFlag);
        stringBuilder.append(", nearInLevel=").append(nearInLevel);
        stringBuilder.append(", aecDelayAvg=").append(aecDelayAvg);
        stringBuilder.append(", redLayers=").append(redLayers);
        stringBuilder.append(", aecDtd=").append(aecDtd);
        stringBuilder.append(", audioPcmEncodeCount=").append(audioPcmEncodeCount);
        stringBuilder.append(", audioCapVolume=").append(audioCapVolume);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    /**
     * Called only from obtain, before the object is returned; it must touch every field because a
     * pooled object keeps the values of its previous snapshot.
     */
    private void reset() {
        userID = 0;
        sourceID = "";
        bytesSent = 0;
        bytesSentPerSec = 0;
        packetsSent = 0;
        packetsLost = 0;
        packetsLostRate = 0;
        inputLevel = 0;
        rtt = 0;
        residualEchoLikelihood = 0;
        residualEchoLikelihoodRecentMax = 0;
        totalDuration = 0;
        totalLevel = 0;
        jitterMs = 0;
        apmOutLevel = 0;
        apmAecDelayMs = 0;
        apmNoiseInjectionFlag = false;
        apmEchoDetectionFlag = false;
        apmNoiseInjectionEnableFlag = false;
        nearInLevel = 0;
        aecDelayAvg = 0;
        redLayers = 0;
        aecDtd = 0;
        audioPcmEncodeCount = 0;
        audioCapVolume = 0;
    }
}
