package com.netease.lava.nertc.sdk.stats;

/**
 * The local user's sent audio.
 */
public class NERtcAudioSendStats {
    public int numChannels;
    public int sentSampleRate;
    public int kbps;
    public int lossRate;
    public long rtt;
    public int volume;
}
