// Stand-in for the media layer's NV21 buffer (WebRTC fork): wraps an NV21 byte array.
package com.netease.lava.webrtc;

import java.nio.ByteBuffer;

public class NV21Buffer implements VideoFrame.Buffer {
    private final byte[] data;
    private final int width;
    private final int height;
    private final Runnable releaseCallback;

    public NV21Buffer(byte[] data, int width, int height, Runnable releaseCallback) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.releaseCallback = releaseCallback;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * Copies the luma plane and splits the interleaved V/U plane into U and V.
     */
    @Override
    public VideoFrame.I420Buffer toI420() {
        JavaI420Buffer i420 = JavaI420Buffer.allocate(width, height);
        i420.getDataY().put(data, 0, width * height);
        ByteBuffer u = i420.getDataU();
        ByteBuffer v = i420.getDataV();
        int chromaSize = ((width + 1) / 2) * ((height + 1) / 2);
        for (int i = 0, p = width * height; i < chromaSize; i++, p += 2) {
            v.put(data[p]);
            u.put(data[p + 1]);
        }
        return i420;
    }

    @Override
    public void release() {
        if (releaseCallback != null) {
            releaseCallback.run();
        }
    }
}
