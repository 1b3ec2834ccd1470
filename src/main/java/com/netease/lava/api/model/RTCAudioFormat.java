/*
 * Describes an audio buffer's format with five int fields and recycles instances through a shared
 * static RTCMemoryPool. The pool's callback builds a blank instance when asked for one and clears
 * released ones with reset, so a recycled object carries no old values. Native code obtains an
 * instance, fills it through the annotated setters, reads it through the getters and hands it back
 * with release.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

public class RTCAudioFormat {
    public int type;
    public int channels;
    public int sampleRate;
    public int bytesPerSample;
    public int samplesPerChannel;

    /**
     * Built once in the static initializer and shared by every caller of obtain and release.
     */
    public static final RTCMemoryPool<RTCAudioFormat> mPool;

    static {
        mPool = new RTCMemoryPool<>(3, new RTCPoolImpl());
    }

    /**
     * onObjectObtain returns an all-zero instance, and onObjectBackToPool zeroes the instance it
     * is given. That way new and reused objects start from the same state.
     */
    public static class RTCPoolImpl implements RTCMemoryPool.OnPoolCallback<RTCAudioFormat> {
        private RTCPoolImpl() {
        }

        @Override
        public RTCAudioFormat onObjectObtain() {
            return new RTCAudioFormat();
        }

        @Override
        public void onObjectBackToPool(RTCAudioFormat object) {
            object.reset();
        }
    }

    @CalledByNative
    @Keep
    public static RTCAudioFormat obtain() {
        return mPool.obtain();
    }

    /**
     * After release the object can be handed out again by obtain, so the caller must stop using
     * it.
     */
    @CalledByNative
    @Keep
    public static void release(RTCAudioFormat audioFormat) {
        mPool.release(audioFormat);
    }

    /**
     * Puts all five fields back to 0, the same as a freshly built instance.
     */
    public void reset() {
        this.type = 0;
        this.channels = 0;
        this.sampleRate = 0;
        this.bytesPerSample = 0;
        this.samplesPerChannel = 0;
    }

    @CalledByNative
    @Keep
    public int getType() {
        return type;
    }

    @CalledByNative
    @Keep
    public int getChannels() {
        return channels;
    }

    @CalledByNative
    @Keep
    public int getSampleRate() {
        return sampleRate;
    }

    @CalledByNative
    @Keep
    public int getBytesPerSample() {
        return bytesPerSample;
    }

    @CalledByNative
    @Keep
    public int getSamplesPerChannel() {
        return samplesPerChannel;
    }

    @CalledByNative
    @Keep
    public void setType(int type) {
        this.type = type;
    }

    @CalledByNative
    @Keep
    public void setChannels(int channels) {
        this.channels = channels;
    }

    @CalledByNative
    @Keep
    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    @CalledByNative
    @Keep
    public void setBytesPerSample(int bytesPerSample) {
        this.bytesPerSample = bytesPerSample;
    }

    @CalledByNative
    @Keep
    public void setSamplesPerChannel(int samplesPerChannel) {
        this.samplesPerChannel = samplesPerChannel;
    }

    @Override
    public String toString() {
        // Prints all five fields, for logging.
        return "RTCAudioFormat{" +
                "type=" + type +
                ", channels=" + channels +
                ", sampleRate=" + sampleRate +
                ", bytesPerSample=" + bytesPerSample +
                ", samplesPerChannel=" + samplesPerChannel +
                '}';
    }
}
