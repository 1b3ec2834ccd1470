/*
 * Holds a user ID and an available receive bandwidth figure, filled through setters marked
 * @CalledByNative and read through getters. Instances follow the same pooling scheme: obtain hands
 * out a zeroed object from a static soft-reference pool, or a new one. recycle queues it back
 * while fewer than MAX_CACHE_SIZE entries are held, with both steps made under mPoolSync.
 */
package com.netease.lava.api.model.stats;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Queue;

@Keep
public class RTCEngineVideoRecvBweStats {
    // pool
    public static final int MAX_CACHE_SIZE = 2;
    public static Queue<SoftReference<RTCEngineVideoRecvBweStats>> mPool = new ArrayDeque<>(MAX_CACHE_SIZE);
    public static final Object mPoolSync = new Object();

    public long userID;
    public int availableReceiveBandwidth;

    public int getAvailableReceiveBandwidth() {
        return availableReceiveBandwidth;
    }

    public long getUserID() {
        return userID;
    }

    @CalledByNative
    @Keep
    public static RTCEngineVideoRecvBweStats obtain() {
        synchronized (mPoolSync) {
            RTCEngineVideoRecvBweStats recvBweStats = null;
            if (mPool.size() > 0) {
                // A cleared soft reference yields null here; poll removes the entry either way,
                // and a new object is created below.
                recvBweStats = mPool.poll().get();
            }
            if (recvBweStats == null) {
                recvBweStats = new RTCEngineVideoRecvBweStats();
            }

            recvBweStats.reset();
            return recvBweStats;
        }
    }

    @CalledByNative
    @Keep
    public void recycle() {
        synchronized (mPoolSync) {
            // At the cap of two, the instance is not queued and is left to the garbage collector;
            // an already queued instance is not detected, so a second recycle adds it again.
            if (mPool.size() < MAX_CACHE_SIZE) {
                mPool.add(new SoftReference<>(this));
            }
        }
    }

    @CalledByNative
    @Keep
    public void setAvailableReceiveBandwidth(int availableReceiveBandwidth) {
        this.availableReceiveBandwidth = availableReceiveBandwidth;
    }

    @CalledByNative
    @Keep
    public void setUserID(long userID) {
        this.userID = userID;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("RTCEngineVideoRecvBweStats{");
        stringBuilder.append("userID=").append(userID);
        stringBuilder.append(", availableReceiveBandwidth=").append(availableReceiveBandwidth);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    private void reset() {
        userID = 0;
        availableReceiveBandwidth = 0;
    }
}
