package com.netease.lava.nertc.sdk.stats;

/**
 * One remote user's received audio.
 */
public class NERtcAudioRecvStats {
    public long uid;
    public int kbps;
    public int lossRate;
    public int volume;
    public long totalFrozenTime;
    public int frozenRate;
}
