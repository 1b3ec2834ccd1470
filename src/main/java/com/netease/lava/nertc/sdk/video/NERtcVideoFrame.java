package com.netease.lava.nertc.sdk.video;

/**
 * A video frame given by or to the app: raw data or a texture.
 */
public class NERtcVideoFrame {

    /**
     * The order is the engine's: the engine converts by ordinal.
     */
    public enum Format {
        I420,
        NV21,
        RGBA,
        TEXTURE_OES,
        TEXTURE_RGB
    }

    public byte[] data;
    public int width;
    public int height;
    public int rotation;
    public Format format;
    public int textureId;
    public float[] transformMatrix;
    public long timeStamp;
}
