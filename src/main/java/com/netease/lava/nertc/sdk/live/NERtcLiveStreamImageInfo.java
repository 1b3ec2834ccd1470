package com.netease.lava.nertc.sdk.live;

/**
 * An image on the push-stream canvas; a size of 0 fills the canvas.
 */
public class NERtcLiveStreamImageInfo {
    public String url;
    public int x;
    public int y;
    public int width;
    public int height;
}
