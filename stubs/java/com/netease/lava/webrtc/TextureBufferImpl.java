// Stand-in for the media layer's GL texture buffer (WebRTC fork): holds the texture id; toI420 goes
// through the (GL-less) YuvConverter.
package com.netease.lava.webrtc;

import android.graphics.Matrix;
import android.os.Handler;

public class TextureBufferImpl implements VideoFrame.TextureBuffer {
    private final int width;
    private final int height;
    private int id;
    private final YuvConverter yuvConverter;
    private final Runnable releaseCallback;

    /**
     * Type, matrix and handler are dropped here, while WebRTC's buffer keeps them and runs toI420
     * on that handler's thread.
     */
    public TextureBufferImpl(int width, int height, Type type, int id, Matrix transformMatrix,
                             Handler toI420Handler, YuvConverter yuvConverter, Runnable releaseCallback) {
        this.width = width;
        this.height = height;
        this.id = id;
        this.yuvConverter = yuvConverter;
        this.releaseCallback = releaseCallback;
    }

    public int getTextureId() {
        return id;
    }

    public void setTextureId(int id) {
        this.id = id;
    }

    public void setType(Type type) {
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
    public VideoFrame.I420Buffer toI420() {
        return yuvConverter != null ? yuvConverter.convert(this) : JavaI420Buffer.allocate(width, height);
    }

    @Override
    public void release() {
        if (releaseCallback != null) {
            releaseCallback.run();
        }
    }
}
