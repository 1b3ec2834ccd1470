/*
 * Reuses costly objects. obtain returns a pooled object if one is still alive and otherwise asks
 * the callback to build one; release lets the callback reset an object before it is queued again.
 */
package com.netease.lava.api.model;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Queue;

/**
 * 享元（Flyweight）设计模式,适合重复创建棘手对象
 */
public class RTCMemoryPool<OBJECT> {
    public interface OnPoolCallback<T> {
        T onObjectObtain();

        void onObjectBackToPool(T object);
    }

    public final Object mPoolSync = new Object();
    public final OnPoolCallback<OBJECT> mCallback;
    /**
     * Entries are soft references, so the garbage collector may clear idle objects. poolSize is
     * only the deque's initial capacity, not a limit.
     */
    public final Queue<SoftReference<OBJECT>> mPool;

    public RTCMemoryPool(int poolSize, OnPoolCallback<OBJECT> callback) {
        super();
        mPool = new ArrayDeque<SoftReference<OBJECT>>(poolSize);
        mCallback = callback;
    }

    public final OBJECT obtain() {
        synchronized (mPoolSync) {
            OBJECT object = null;
            if (mPool.size() > 0) {
                // Only the head entry is tried. If the collector cleared it, get returns null and
                // a new object is created instead.
                object = mPool.poll().get();
            }

            if (object == null) {
                object = mCallback.onObjectObtain();
            }

            if (object != null) {
                return object;
            } else {
                throw new IllegalStateException("onPoolObtain return null");
            }
        }
    }

    public final void release(OBJECT object) {
        synchronized (mPoolSync) {
            mCallback.onObjectBackToPool(object);
            mPool.offer(new SoftReference<OBJECT>(object));
        }
    }
}
