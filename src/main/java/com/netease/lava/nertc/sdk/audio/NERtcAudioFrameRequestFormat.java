/*
 * Carries the channel count and sample rate asked for in audio frame callbacks; the public fields
 * and the getters and setters read and write the same values, with no range checks.
 */
package com.netease.lava.nertc.sdk.audio;

/**
 * 音频帧回调属性
 */
public class NERtcAudioFrameRequestFormat {
    /**
     * 声道数。
     */
    public int channels;
    /**
     * 采样率。
     */
    public int sampleRate;

    /**
     * 返回声道数。
     *
     * @return 声道数。
     */
    public int getChannels() {
        return channels;
    }

    /**
     * 返回采样率。
     *
     * @return 采样率。
     */
    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * 设置声道数。
     *
     * @param channels 声道数。
     */
    public void setChannels(int channels) {
        this.channels = channels;
    }

    /**
     * 设置采样率。
     *
     * @param sampleRate 采样率。
     */
    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    @Override
    public String toString() {
        // For channels 2 and sampleRate 48000 this yields {channels: 2, sampleRate: 48000}.
        return "{" +
                "channels: " + channels +
                ", sampleRate: " + sampleRate +
                "}";
    }
}
