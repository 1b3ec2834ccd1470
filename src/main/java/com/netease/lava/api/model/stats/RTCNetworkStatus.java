/*
 * Carries a per-user pair of up and down network status values and recycles instances through an
 * RTCMemoryPool. obtain and release delegate to one static pool, and the nested RTCPoolImpl
 * supplies its callbacks. Its obtain callback creates a new instance and its return callback
 * resets one, so clearing here happens on return rather than on hand-out.
 */
package com.netease.lava.api.model.stats;

import com.netease.lava.api.model.RTCMemoryPool;
import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

@Keep
public class RTCNetworkStatus {
    /**
     * Single pool shared by all instances. Building RTCPoolImpl here works despite its private
     * constructor because the class is nested in this one.
     */
    public static final RTCMemoryPool<RTCNetworkStatus> mPool = new RTCMemoryPool<>(3, new RTCPoolImpl());


    @CalledByNative
    @Keep
    public static RTCNetworkStatus obtain() {
        return mPool.obtain();
    }

    @CalledByNative
    @Keep
    public static void release(RTCNetworkStatus status) {
        mPool.release(status);
    }


    public long userId;
    public int upStatus = 0;
    public int downStatus = 0;

    public RTCNetworkStatus() {
    }

    public int getDownStatus() {
        return downStatus;
    }

    public int getUpStatus() {
        return upStatus;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Zeroes all three fields, and the pool callback calls it when an object comes back.
     */
    public void reset() {
        userId = 0;
        upStatus = 0;
        downStatus = 0;
    }

    @CalledByNative
    @Keep
    public void setDownStatus(int downStatus) {
        this.downStatus = downStatus;
    }

    @CalledByNative
    @Keep
    public void setUpStatus(int upStatus) {
        this.upStatus = upStatus;
    }

    @CalledByNative
    @Keep
    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "RTCNetworkStatus{"
                + "userId=" + userId
                + ", upStatus=" + upStatus
                + ", downStatus= " + downStatus
                + "}";
    }

    // Creates pooled instances and clears them when they are returned to the pool.
    public static class RTCPoolImpl implements RTCMemoryPool.OnPoolCallback<RTCNetworkStatus> {
        private RTCPoolImpl() {
        }

        @Override
        public void onObjectBackToPool(RTCNetworkStatus object) {
            object.reset();
        }

        @Override
        public RTCNetworkStatus onObjectObtain() {
            return new RTCNetworkStatus();
        }
    }
}
