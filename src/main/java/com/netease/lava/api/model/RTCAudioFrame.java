/*
 * Pairs an RTCAudioFormat with a ByteBuffer of audio data, recycled through its own static
 * RTCMemoryPool. Native code obtains a frame, sets its format and data, and releases it when
 * finished.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.nio.ByteBuffer;

public class RTCAudioFrame {
    public RTCAudioFormat format;
    public ByteBuffer data;

    public static final RTCMemoryPool<RTCAudioFrame> mPool;

    public static class RTCPoolImpl implements RTCMemoryPool.OnPoolCallback<RTCAudioFrame> {
        private RTCPoolImpl() {
        }

        @Override
        public RTCAudioFrame onObjectObtain() {
            return new RTCAudioFrame();
        }

        /**
         * Only the two references are dropped. The format object is not returned to its own pool
         * here, so whoever owns it has to release it separately.
         */
        @Override
        public void onObjectBackToPool(RTCAudioFrame object) {
            object.format = null;
            object.data = null;
        }
    }

    static {
        mPool = new RTCMemoryPool<>(3, new RTCPoolImpl());
    }

    @CalledByNative
    @Keep
    public static RTCAudioFrame obtain() {
        return mPool.obtain();
    }

    /**
     * After release the frame can be reused by a later obtain, so any references to it should be
     * dropped.
     */
    @CalledByNative
    @Keep
    public static void release(RTCAudioFrame audioFrame) {
        mPool.release(audioFrame);
    }

    @CalledByNative
    @Keep
    public void setFormat(RTCAudioFormat format) {
        this.format = format;
    }

    @CalledByNative
    @Keep
    public void setData(ByteBuffer data) {
        this.data = data;
    }

    @CalledByNative
    @Keep
    public RTCAudioFormat getFormat() {
        return format;
    }

    @CalledByNative
    @Keep
    public ByteBuffer getData() {
        return data;
    }
}
