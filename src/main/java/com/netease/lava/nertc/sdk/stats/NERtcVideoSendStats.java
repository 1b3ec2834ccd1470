/*
 * Holds the local user's sent video, following frame rate from capture through render, encoding
 * and sending.
 */
package com.netease.lava.nertc.sdk.stats;

/**
 * The local user's sent video.
 */
public class NERtcVideoSendStats {
    public int width;
    public int height;
    public int captureFrameRate;
    public int renderFrameRate;
    public int encoderOutputFrameRate;
    public int sentFrameRate;
    public int sendBitrate;
    public int targetBitrate;
}
