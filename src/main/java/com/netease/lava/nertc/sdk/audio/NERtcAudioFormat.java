package com.netease.lava.nertc.sdk.audio;

/**
 * Format of an audio frame given to the app.
 */
public abstract class NERtcAudioFormat {
    public abstract NERtcAudioType getType();

    public abstract int getChannels();

    public abstract int getSampleRate();

    public abstract int getBytesPerSample();

    public abstract int getSamplesPerChannel();
}
