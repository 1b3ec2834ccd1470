/*
 * Uses the same pooling scheme as the receive stats: native code gets a zeroed record from obtain,
 * sets the user and the two bitrate figures, and returns it with recycle. At most MAX_CACHE_SIZE
 * soft references are kept, guarded by mPoolSync.
 */
package com.netease.lava.api.model.stats;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Pooled record of the local send bandwidth estimate and target encoder bitrate, set from native
 * code through the annotated setters.
 */
@Keep
public class RTCEngineVideoSendBweStats {
    public static final int MAX_CACHE_SIZE = 2;
    public static Queue<SoftReference<RTCEngineVideoSendBweStats>> mPool = new ArrayDeque<>(MAX_CACHE_SIZE);
    public static final Object mPoolSync = new Object();

    public long userID;
    public int availableSendBandwidth;
    public int targetEncBitrate;

    @CalledByNative
    @Keep
    public static RTCEngineVideoSendBweStats obtain() {
        synchronized (mPoolSync) {
            RTCEngineVideoSendBweStats stats = null;
            if (mPool.size() > 0) {
                // A cleared soft reference yields null here and falls through to the allocation
                // below.
                stats = mPool.poll().get();
            }
            if (stats == null) {
                stats = new RTCEngineVideoSendBweStats();
            }
            // Zeroes userID and both bitrate fields even on a reused record, so stale figures
            // never reach a new report.
            stats.reset();
            return stats;
        }
    }

    @CalledByNative
    @Keep
    public void recycle() {
        synchronized (mPoolSync) {
            // A record returned after the second one is pooled is discarded, not queued.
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
        availableSendBandwidth = 0;
        targetEncBitrate = 0;
    }
}
