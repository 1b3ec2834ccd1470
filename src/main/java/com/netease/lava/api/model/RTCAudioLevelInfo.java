/*
 * Carries one user's id and audio level and recycles instances through a static RTCMemoryPool.
 * Native code obtains an instance and fills it through the annotated setters. The plain getters
 * serve Java readers.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

public class RTCAudioLevelInfo {
    public long userId;
    public int level;

    public static final RTCMemoryPool<RTCAudioLevelInfo> mPool;

    static {
        mPool = new RTCMemoryPool<>(3, new RTCPoolImpl());
    }

    public static class RTCPoolImpl implements RTCMemoryPool.OnPoolCallback<RTCAudioLevelInfo> {
        private RTCPoolImpl() {
        }

        @Override
        public RTCAudioLevelInfo onObjectObtain() {
            return new RTCAudioLevelInfo();
        }

        @Override
        public void onObjectBackToPool(RTCAudioLevelInfo object) {
            object.reset();
        }
    }

    @CalledByNative
    @Keep
    public static RTCAudioLevelInfo obtain() {
        return mPool.obtain();
    }

    /**
     * The instance can be handed out again once released, so callers must not keep it.
     */
    @CalledByNative
    @Keep
    public static void release(RTCAudioLevelInfo audioLevelInfo) {
        mPool.release(audioLevelInfo);
    }

    public void reset() {
        this.userId = 0;
        this.level = 0;
    }

    @CalledByNative
    @Keep
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    @CalledByNative
    @Keep
    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public String toString() {
        return "RTCAudioLevelInfo{" +
                "userId=" + userId +
                ", level=" + level +
                '}';
    }
}
