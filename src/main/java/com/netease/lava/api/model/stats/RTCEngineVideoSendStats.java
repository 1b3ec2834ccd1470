/*
 * Carries the send-side statistics of one outgoing video stream, including a list of per-layer
 * simulcast entries, and recycles instances through a two-entry static pool of soft references.
 * obtain takes a pooled instance while its reference is still live, or allocates one, then resets
 * every field, including emptying the simulcast list. The setters, marked as called from native
 * code, fill it in, and recycle offers it back to the pool. The list object is created once per
 * instance and only its contents change, so reset and setSimulcastStats both work on that same
 * list. This pool and its lock are separate from those of the simulcast class.
 */
package com.netease.lava.api.model.stats;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

@Keep
public class RTCEngineVideoSendStats {
    /**
     * Upper bound on pooled entries. recycle drops the instance once two are already queued.
     */
    public static final int MAX_CACHE_SIZE = 2;
    // Small pool of recycled instances, softly referenced so they can be reclaimed under memory pressure.
    public static Queue<SoftReference<RTCEngineVideoSendStats>> mPool = new ArrayDeque<>(MAX_CACHE_SIZE);
    /**
     * Lock guarding every access to mPool in obtain and recycle, because ArrayDeque is not
     * thread-safe.
     */
    public static final Object mPoolSync = new Object();

    @CalledByNative
    @Keep
    public static RTCEngineVideoSendStats obtain() {
        RTCEngineVideoSendStats rtv = null;
        synchronized (mPoolSync) {
            // Under the lock a non-empty queue guarantees poll returns a reference. get returns
            // null if the garbage collector has cleared it, and that case falls through to a fresh
            // allocation.
            if (mPool.size() > 0) {
                rtv = mPool.poll().get();
            }
            if (rtv == null) {
                rtv = new RTCEngineVideoSendStats();
            }
            // Reset is applied to reused and new objects alike, so no field carries over from an
            // earlier report.
            rtv.reset();
            return rtv;
        }
    }

    /**
     * Clears every field declared below and is called only from obtain. sourceID is set to an
     * empty string rather than null, so it stays non-null after obtain until a setter changes it.
     * simulcastStats is emptied in place, keeping the same list object.
     */
    private void reset() {
        userID = 0;
        sourceID = "";
        bytesSent = 0;
        bytesSentPerSec = 0;
        packetsSent = 0;
        packetsLost = 0;
        packetsLostRate = 0;
        width = 0;
        height = 0;
        framerate = 0;
        plisReceived = 0;
        rtt = 0;
        simulcastStats.clear();
        averageEncodingTimeMs = 0;
        bandwidthLimitResolution = false;
        cpuLimitResolution = false;
        simulcastLayers = 0;
        jitterMs = 0;
        qualityTypeSubed = 0;
        maxBitrateQos = 0;
        captureFrameRate = 0;
        kFECRate = 0;
        dFECRate = 0;
        hashHint = 0;
        crossHint = 0;
        fpsCPU = 0;
        fpsQP = 0;
        resCPU = 0;
        resQP = 0;
        fpsDropCap = 0;
        fpsDropEncQue = 0;
        fpsDropEnc = 0;
        fpsDropRate = 0;
    }

    public long userID;
    public String sourceID;
    public long bytesSent;
    public int bytesSentPerSec;
    public int packetsSent;
    public int packetsLost;
    public int packetsLostRate;
    public int width;
    public int height;
    public int framerate;
    public int plisReceived;
    public long rtt;
    /**
     * Created together with the instance and never reassigned. setSimulcastStats and reset change
     * only its contents.
     */
    public List<RTCEngineVideoSendSimulcastStats> simulcastStats = new ArrayList<>();
    public int averageEncodingTimeMs;
    public boolean bandwidthLimitResolution;
    public boolean cpuLimitResolution;
    public int simulcastLayers;
    public int jitterMs;
    public int qualityTypeSubed;
    public int maxBitrateQos;
    public int captureFrameRate;
    public int kFECRate;
    public int dFECRate;
    public int hashHint;
    public int crossHint;
    public int fpsCPU;
    public int fpsQP;
    public int resCPU;
    public int resQP;
    public int fpsDropCap;
    public int fpsDropEncQue;
    public int fpsDropEnc;
    public int fpsDropRate;


    public int getAverageEncodingTimeMs() {
        return averageEncodingTimeMs;
    }

    public long getBytesSent() {
        return bytesSent;
    }

    public int getBytesSentPerSec() {
        return bytesSentPerSec;
    }

    public int getCaptureFrameRate() {
        return captureFrameRate;
    }

    public int getCrossHint() {
        return crossHint;
    }

    public int getDFECRate() {
        return dFECRate;
    }

    public int getFpsCPU() {
        return fpsCPU;
    }

    public int getFpsDropCap() {
        return fpsDropCap;
    }

    public int getFpsDropEnc() {
        return fpsDropEnc;
    }

    public int getFpsDropEncQue() {
        return fpsDropEncQue;
    }

    public int getFpsDropRate() {
        return fpsDropRate;
    }

    public int getFpsQP() {
        return fpsQP;
    }

    public int getFramerate() {
        return framerate;
    }

    public int getHashHint() {
        return hashHint;
    }

    public int getHeight() {
        return height;
    }

    public int getJitterMs() {
        return jitterMs;
    }

    public int getKFECRate() {
        return kFECRate;
    }

    public int getMaxBitrateQos() {
        return maxBitrateQos;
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

    public int getPlisReceived() {
        return plisReceived;
    }

    public int getQualityTypeSubed() {
        return qualityTypeSubed;
    }

    public int getResCPU() {
        return resCPU;
    }

    public int getResQP() {
        return resQP;
    }

    public long getRtt() {
        return rtt;
    }

    public int getSimulcastLayers() {
        return simulcastLayers;
    }

    /**
     * Returns the internal list, not a copy. Changes made by the caller alter this object's stats,
     * and a held reference will see the contents cleared when the instance is later obtained again
     * from the pool.
     */
    public List<RTCEngineVideoSendSimulcastStats> getSimulcastStats() {
        return simulcastStats;
    }

    public String getSourceID() {
        return sourceID;
    }

    public long getUserID() {
        return userID;
    }

    public int getWidth() {
        return width;
    }

    public boolean isBandwidthLimitResolution() {
        return bandwidthLimitResolution;
    }

    public boolean isCpuLimitResolution() {
        return cpuLimitResolution;
    }

    @CalledByNative
    @Keep
    public void recycle() {
        synchronized (mPoolSync) {
            // Example: with two instances already queued, a further recycle call adds nothing, and
            // that instance is left to garbage collection. After recycle the caller should drop
            // its reference, because a later obtain may return this object and reset it.
            if (mPool.size() < MAX_CACHE_SIZE) {
                mPool.add(new SoftReference<>(this));
            }
        }
    }

    @CalledByNative
    @Keep
    public void setAverageEncodingTimeMs(int averageEncodingTimeMs) {
        this.averageEncodingTimeMs = averageEncodingTimeMs;
    }

    @CalledByNative
    @Keep
    public void setBandwidthLimitResolution(boolean bandwidthLimitResolution) {
        this.bandwidthLimitResolution = bandwidthLimitResolution;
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
    public void setCaptureFrameRate(int captureFrameRate) {
        this.captureFrameRate = captureFrameRate;
    }

    @CalledByNative
    @Keep
    public void setCpuLimitResolution(boolean cpuLimitResolution) {
        this.cpuLimitResolution = cpuLimitResolution;
    }

    @CalledByNative
    @Keep
    public void setCrossHint(int crossHint) {
        this.crossHint = crossHint;
    }

    @CalledByNative
    @Keep
    public void setDFECRate(int dFECRate) {
        this.dFECRate = dFECRate;
    }

    @CalledByNative
    @Keep
    public void setFpsCPU(int fpsCPU) {
        this.fpsCPU = fpsCPU;
    }

    @CalledByNative
    @Keep
    public void setFpsDropCap(int fpsDropCap) {
        this.fpsDropCap = fpsDropCap;
    }

    @CalledByNative
    @Keep
    public void setFpsDropEnc(int fpsDropEnc) {
        this.fpsDropEnc = fpsDropEnc;
    }

    @CalledByNative
    @Keep
    public void setFpsDropEncQue(int fpsDropEncQue) {
        this.fpsDropEncQue = fpsDropEncQue;
    }

    @CalledByNative
    @Keep
    public void setFpsDropRate(int fpsDropRate) {
        this.fpsDropRate = fpsDropRate;
    }

    @CalledByNative
    @Keep
    public void setFpsQP(int fpsQP) {
        this.fpsQP = fpsQP;
    }

    @CalledByNative
    @Keep
    public void setFramerate(int framerate) {
        this.framerate = framerate;
    }

    @CalledByNative
    @Keep
    public void setHashHint(int hashHint) {
        this.hashHint = hashHint;
    }

    @CalledByNative
    @Keep
    public void setHeight(int height) {
        this.height = height;
    }

    @CalledByNative
    @Keep
    public void setJitterMs(int jitterMs) {
        this.jitterMs = jitterMs;
    }

    @CalledByNative
    @Keep
    public void setKFECRate(int kFECRate) {
        this.kFECRate = kFECRate;
    }

    @CalledByNative
    @Keep
    public void setMaxBitrateQos(int maxBitrateQos) {
        this.maxBitrateQos = maxBitrateQos;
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
    public void setPlisReceived(int plisReceived) {
        this.plisReceived = plisReceived;
    }

    @CalledByNative
    @Keep
    public void setQualityTypeSubed(int qualityTypeSubed) {
        this.qualityTypeSubed = qualityTypeSubed;
    }

    @CalledByNative
    @Keep
    public void setResCPU(int resCPU) {
        this.resCPU = resCPU;
    }

    @CalledByNative
    @Keep
    public void setResQP(int resQP) {
        this.resQP = resQP;
    }

    @CalledByNative
    @Keep
    public void setRtt(long rtt) {
        this.rtt = rtt;
    }

    @CalledByNative
    @Keep
    public void setSimulcastLayers(int simulcastLayers) {
        this.simulcastLayers = simulcastLayers;
    }

    @CalledByNative
    @Keep
    public void setSimulcastStats(List<RTCEngineVideoSendSimulcastStats> simulcastStats) {
        // Clearing first means old layers never build up across reports. For example, an incoming
        // list of three layers leaves exactly three entries, however many were there before.
        // addAll copies the element references, not the elements, and the argument list itself is
        // not retained. A null argument makes addAll throw NullPointerException after the old
        // contents are already cleared.
        this.simulcastStats.clear();
        this.simulcastStats.addAll(simulcastStats);
    }

    @CalledByNative
    @Keep
    public void setSourceID(String sourceID) {
        this.sourceID = sourceID;
    }

    @CalledByNative
    @Keep
    public void setUserID(long userID) {
        this.userID = userID;
    }

    @CalledByNative
    @Keep
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        // Prints the fields from userID through captureFrameRate; the FEC, hint and fps/resolution
        // fields are not part of the string. simulcastStats is rendered by List.toString, which
        // calls each element's toString. The simulcast class defines none, so each entry appears
        // in the default class-name-and-hash form.
        return "RTCEngineVideoSendStats{" +
                "userID=" + userID +
                ", sourceID='" + sourceID + '\'' +
                ", bytesSent=" + bytesSent +
                ", bytesSentPerSec=" + bytesSentPerSec +
                ", packetsSent=" + packetsSent +
                ", packetsLost=" + packetsLost +
                ", packetsLostRate=" + packetsLostRate +
                ", width=" + width +
                ", height=" + height +
                ", framerate=" + framerate +
                ", plisReceived=" + plisReceived +
                ", rtt=" + rtt +
                ", averageEncodingTimeMs=" + averageEncodingTimeMs +
                ", bandwidthLimitResolution=" + bandwidthLimitResolution +
                ", cpuLimitResolution=" + cpuLimitResolution +
                ", simulcastLayers=" + simulcastLayers +
                ", simulcastStats=" + simulcastStats +
                ", jitterMs=" + jitterMs +
                ", qualityTypeSubed=" + qualityTypeSubed +
                ", maxBitrateQos=" + maxBitrateQos +
                ", captureFrameRate=" + captureFrameRate +
                '}';
    }
}
