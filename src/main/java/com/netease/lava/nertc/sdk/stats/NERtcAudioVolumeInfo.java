package com.netease.lava.nertc.sdk.stats;

/**
 * A remote user's audio volume.
 */
public class NERtcAudioVolumeInfo {
    public long uid;
    public int volume;
}
