/*
 * Holds encoder statistics for one simulcast layer of outgoing video and recycles instances
 * through a small static pool. obtain reuses a pooled object while it is still reachable, or else
 * allocates a new one, and clears every field before handing it out. The setters then write the
 * values; they, obtain and recycle are all marked as called from native code. recycle puts the
 * instance back without clearing it, so clearing waits for the next obtain. The pool and its lock
 * are static and shared by every instance of this class.
 */
package com.netease.lava.api.model.stats;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Queue;

@Keep
public class RTCEngineVideoSendSimulcastStats {
    /**
     * Upper bound on pooled entries. recycle drops the instance once the queue already holds this
     * many, so at most two are kept.
     */
    public static final int MAX_CACHE_SIZE = 2;
    // Small pool of recycled instances, softly referenced so they can be reclaimed under memory pressure.
    public static Queue<SoftReference<RTCEngineVideoSendSimulcastStats>> mPool = new ArrayDeque<>(MAX_CACHE_SIZE);
    /**
     * Lock guarding every read and write of mPool in obtain and recycle, since ArrayDeque itself
     * is not thread-safe.
     */
    public static final Object mPoolSync = new Object();

    @CalledByNative
    @Keep
    public static RTCEngineVideoSendSimulcastStats obtain() {
        RTCEngineVideoSendSimulcastStats rtv = null;
        synchronized (mPoolSync) {
            // The size check runs under the lock, so poll cannot return null here. If the garbage
            // collector has already cleared the pooled reference, get returns null. The cleared
            // reference is then discarded and a fresh object is allocated below.
            if (mPool.size() > 0) {
                rtv = mPool.poll().get();
            }
            if (rtv == null) {
                rtv = new RTCEngineVideoSendSimulcastStats();
            }
            // Reset runs on both paths, for reused and for new objects alike, so callers never see
            // values left from a previous use.
            rtv.reset();
            return rtv;
        }
    }

    /**
     * Returns each of the fourteen fields to zero. It is called only from obtain, not from
     * recycle, so a recycled object keeps its last values while it sits in the pool.
     */
    private void reset() {
        level = 0;
        layerBytesSent = 0;
        layerWidth = 0;
        layerHeight = 0;
        layerQpMax = 0;
        layerTargetEncodeBitrate = 0;
        layerHwEncode = 0;
        layerAvgFrameQP = 0;
        layerFrameTargetBit = 0;
        layerFrameTotalBit = 0;
        layerEncodeAvgBlockQp = 0;
        layerEncodeNumSmallPCount = 0;
        layerEncodeComplexity = 0;
        layerEncAvgLineQp = 0;
    }

    public int level;
    /**
     * The byte counter is the only long among the layer fields; the rest are int.
     */
    public long layerBytesSent;
    public int layerWidth;
    public int layerHeight;
    public int layerQpMax;
    public int layerTargetEncodeBitrate;
    public int layerHwEncode;
    public int layerAvgFrameQP;
    public int layerFrameTargetBit;
    public int layerFrameTotalBit;
    public int layerEncodeAvgBlockQp;
    public int layerEncodeNumSmallPCount;
    public int layerEncodeComplexity;
    public int layerEncAvgLineQp;

    public int getLayerAvgFrameQP() {
        return layerAvgFrameQP;
    }

    public long getLayerBytesSent() {
        return layerBytesSent;
    }

    public int getLayerEncAvgLineQp() {
        return layerEncAvgLineQp;
    }

    public int getLayerEncodeAvgBlockQp() {
        return layerEncodeAvgBlockQp;
    }

    public int getLayerEncodeComplexity() {
        return layerEncodeComplexity;
    }

    public int getLayerEncodeNumSmallPCount() {
        return layerEncodeNumSmallPCount;
    }

    public int getLayerFrameTargetBit() {
        return layerFrameTargetBit;
    }

    public int getLayerFrameTotalBit() {
        return layerFrameTotalBit;
    }

    public int getLayerHeight() {
        return layerHeight;
    }

    public int getLayerHwEncode() {
        return layerHwEncode;
    }

    public int getLayerQpMax() {
        return layerQpMax;
    }

    public int getLayerTargetEncodeBitrate() {
        return layerTargetEncodeBitrate;
    }

    public int getLayerWidth() {
        return layerWidth;
    }

    public int getLevel() {
        return level;
    }

    @CalledByNative
    @Keep
    public void recycle() {
        // Example: with two entries already pooled, a third recycle call leaves the queue
        // unchanged, and that instance is left to normal garbage collection. The caller should
        // stop using the instance after recycle, since a later obtain can hand the same object out
        // again and zero it.
        synchronized (mPoolSync) {
            if (mPool.size() < MAX_CACHE_SIZE) {
                mPool.add(new SoftReference<>(this));
            }
        }
    }

    @CalledByNative
    @Keep
    public void setLayerAvgFrameQP(int layerAvgFrameQP) {
        this.layerAvgFrameQP = layerAvgFrameQP;
    }

    @CalledByNative
    @Keep
    public void setLayerBytesSent(long layerBytesSent) {
        this.layerBytesSent = layerBytesSent;
    }

    @CalledByNative
    @Keep
    public void setLayerEncAvgLineQp(int layerEncAvgLineQp) {
        this.layerEncAvgLineQp = layerEncAvgLineQp;
    }

    @CalledByNative
    @Keep
    public void setLayerEncodeAvgBlockQp(int layerEncodeAvgBlockQp) {
        this.layerEncodeAvgBlockQp = layerEncodeAvgBlockQp;
    }

    @CalledByNative
    @Keep
    public void setLayerEncodeComplexity(int layerEncodeComplexity) {
        this.layerEncodeComplexity = layerEncodeComplexity;
    }

    @CalledByNative
    @Keep
    public void setLayerEncodeNumSmallPCount(int layerEncodeNumSmallPCount) {
        this.layerEncodeNumSmallPCount = layerEncodeNumSmallPCount;
    }

    @CalledByNative
    @Keep
    public void setLayerFrameTargetBit(int layerFrameTargetBit) {
        this.layerFrameTargetBit = layerFrameTargetBit;
    }

    @CalledByNative
    @Keep
    public void setLayerFrameTotalBit(int layerFrameTotalBit) {
        this.layerFrameTotalBit = layerFrameTotalBit;
    }

    @CalledByNative
    @Keep
    public void setLayerHeight(int layerHeight) {
        this.layerHeight = layerHeight;
    }

    @CalledByNative
    @Keep
    public void setLayerHwEncode(int layerHwEncode) {
        this.layerHwEncode = layerHwEncode;
    }

    @CalledByNative
    @Keep
    public void setLayerQpMax(int layerQpMax) {
        this.layerQpMax = layerQpMax;
    }

    @CalledByNative
    @Keep
    public void setLayerTargetEncodeBitrate(int layerTargetEncodeBitrate) {
        this.layerTargetEncodeBitrate = layerTargetEncodeBitrate;
    }

    @CalledByNative
    @Keep
    public void setLayerWidth(int layerWidth) {
        this.layerWidth = layerWidth;
    }

    @CalledByNative
    @Keep
    public void setLevel(int level) {
        this.level = level;
    }
}
