/*
 * Native code takes a record from obtain, fills it through the setters and hands it back with
 * recycle. The class-wide pool keeps up to MAX_CACHE_SIZE soft references, all guarded by
 * mPoolSync, so the garbage collector can still reclaim pooled records when memory runs short.
 */
package com.netease.lava.api.model.stats;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Pooled record of one remote user's received video, set from native code through the annotated
 * setters.
 */
@Keep
public class RTCEngineVideoRecvStats {
    public static final int MAX_CACHE_SIZE = 2;
    /**
     * Read and changed only while holding mPoolSync; soft references let a pooled record
     * disappear, which obtain has to allow for.
     */
    public static Queue<SoftReference<RTCEngineVideoRecvStats>> mPool = new ArrayDeque<>(MAX_CACHE_SIZE);
    public static final Object mPoolSync = new Object();

    public long userID;
    public int bytesRecvPerSec;
    public int packetLossRate;
    public int width;
    public int height;
    public int framerate;
    public int renderFrameRate;
    public long totalFrozenTime;
    public int frozenRate;

    public long getUserID() {
        return userID;
    }

    @CalledByNative
    @Keep
    public static RTCEngineVideoRecvStats obtain() {
        synchronized (mPoolSync) {
            RTCEngineVideoRecvStats stats = null;
            if (mPool.size() > 0) {
                // The oldest pooled reference may already have been cleared, giving null, which
                // the next check replaces with a fresh record.
                stats = mPool.poll().get();
            }
            if (stats == null) {
                stats = new RTCEngineVideoRecvStats();
            }
            // Runs for reused and new records alike, so no value from a previous user carries into
            // the next report.
            stats.reset();
            return stats;
        }
    }

    @CalledByNative
    @Keep
    public void recycle() {
        synchronized (mPoolSync) {
            // With two records already pooled, this one is simply dropped and left to the
            // collector.
            if (mPool.size() < MAX_CACHE_SIZE) {
                mPool.add(new SoftReference<>(this));
            }
        }
    }

    @CalledByNative
    @Keep
    public void setUserID(long userID) {
        this.userID = userID;
    }

    private void reset() {
        userID = 0;
        bytesRecvPerSec = 0;
        packetLossRate = 0;
        width = 0;
        height = 0;
        framerate = 0;
        renderFrameRate = 0;
        totalFrozenTime = 0;
        frozenRate = 0;
    }
}
