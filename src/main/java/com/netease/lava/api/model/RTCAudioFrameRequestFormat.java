/*
 * Holds a requested channel count, sample rate and reset flag. Java code fills it through plain
 * setters, and native code reads it through the annotated getters.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

@Keep
public class RTCAudioFrameRequestFormat {
    public int channels;
    public int sampleRate;
    public boolean reset;

    /**
     * reset starts out false. channels and sampleRate stay at the int default of 0 until they are
     * set.
     */
    public RTCAudioFrameRequestFormat() {
        this.reset = false;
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
    public boolean isReset() {
        return reset;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }

    @Override
    public String toString() {
        // Prints all three fields, for logging.
        return "RTCAudioFrameRequestFormat{" +
                "channels=" + channels +
                ", sampleRate=" + sampleRate +
                ", reset=" + reset +
                '}';
    }
}
