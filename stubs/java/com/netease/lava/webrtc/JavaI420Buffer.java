// Stand-in for the media layer's heap I420 buffer (WebRTC fork): three tightly packed planes.
package com.netease.lava.webrtc;

import java.nio.ByteBuffer;

public class JavaI420Buffer implements VideoFrame.I420Buffer {
    private final int width;
    private final int height;
    private final ByteBuffer dataY;
    private final ByteBuffer dataU;
    private final ByteBuffer dataV;
    private final int strideY;
    private final int strideUV;

    private JavaI420Buffer(int width, int height, ByteBuffer y, ByteBuffer u, ByteBuffer v, int strideY, int strideUV) {
        this.width = width;
        this.height = height;
        this.dataY = y;
        this.dataU = u;
        this.dataV = v;
        this.strideY = strideY;
        this.strideUV = strideUV;
    }

    public static JavaI420Buffer allocate(int width, int height) {
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        int sizeY = width * height;
        int sizeUV = chromaWidth * chromaHeight;
        ByteBuffer buffer = ByteBuffer.allocateDirect(sizeY + 2 * sizeUV);
        buffer.position(0).limit(sizeY);
        ByteBuffer y = buffer.slice();
        buffer.position(sizeY).limit(sizeY + sizeUV);
        ByteBuffer u = buffer.slice();
        buffer.position(sizeY + sizeUV).limit(sizeY + 2 * sizeUV);
        ByteBuffer v = buffer.slice();
        return new JavaI420Buffer(width, height, y, u, v, width, chromaWidth);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public ByteBuffer getDataY() {
        return dataY.slice();
    }

    @Override
    public ByteBuffer getDataU() {
        return dataU.slice();
    }

    @Override
    public ByteBuffer getDataV() {
        return dataV.slice();
    }

    @Override
    public int getStrideY() {
        return strideY;
    }

    @Override
    public int getStrideU() {
        return strideUV;
    }

    @Override
    public int getStrideV() {
        return strideUV;
    }

    @Override
    public VideoFrame.I420Buffer toI420() {
        return this;
    }

    /**
     * Does nothing here, while WebRTC's buffer is reference counted and runs its release callback
     * to free its memory when the count reaches zero.
     */
    @Override
    public void release() {
    }
}
