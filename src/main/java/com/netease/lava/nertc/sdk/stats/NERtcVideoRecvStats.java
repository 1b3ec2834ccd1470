/*
 * Holds one remote user's received video, with frame rates for receiving, decoding and rendering
 * kept apart.
 */
package com.netease.lava.nertc.sdk.stats;

/**
 * One remote user's received video.
 */
public class NERtcVideoRecvStats {
    public long uid;
    public int width;
    public int height;
    public int fps;
    public int receivedBitrate;
    public int packetLossRate;
    public int decoderOutputFrameRate;
    public int rendererOutputFrameRate;
    public long totalFrozenTime;
    public int frozenRate;
}
