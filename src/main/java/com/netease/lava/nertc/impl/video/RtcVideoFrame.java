package com.netease.lava.nertc.impl.video;

/**
 * Size and frame rate of a video profile.
 */
public class RtcVideoFrame {
    public int width;
    public int height;
    public int fps;
}
