/*
 * Feeds externally produced video frames into a native engine handle. The constructor registers
 * with the engine, and setFormat and putData forward only while the handle is positive. release
 * destroys the native side and zeroes the handle, so later calls do nothing or return -1.
 */
package com.netease.lava.impl;

import com.netease.lava.api.IVideoCapturer;

public class LavaExternalVideoCapturer implements IVideoCapturer {
    public volatile long engine;
    public int quality;

    public LavaExternalVideoCapturer(long engine) {
        this.engine = engine;
        nativeCreate(engine);
    }

    @Override
    public void setFormat(int width, int height,int frameRate) {
        if(engine > 0) {
            // Pixel count, e.g. 1280x720 gives 921600.
            quality = width * height;
            nativeSetFormat(engine, width, height, frameRate);
        }
    }

    public int getQuality() { return quality; }

    @Override
    public int putData(byte[] data, int length, int rotation, int frameRate) {
        if(engine > 0){
            return nativePutData(engine, data, length, rotation, frameRate);
        }
        // Also reached after release, since the handle is then 0.
        return -1;
    }

    public void release() {
        nativeDestroy(engine);
        engine = 0;
    }

    private native void nativeCreate(long engine);
    private native void nativeSetFormat(long engine, int width, int height, int frameRate);
    private native int nativePutData(long engine, byte[] data, int length, int rotation, int frameRate);
    private native void nativeDestroy(long engine);

}
