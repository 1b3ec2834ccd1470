package com.netease.lava.api;

/**
 * External video source: the app sets the format, then pushes raw frames.
 */
public interface IVideoCapturer {
    void setFormat(int width, int height, int frameRate);

    int putData(byte[] data, int length, int rotation, int frameRate);
}
