/*
 * Exposes a native conversion that writes an image buffer into out as I420, alongside an enum
 * naming pixel formats.
 */
package com.netease.lava.api;

public class LavaYuvHelper {

    public enum LavaYuvFormat {
        I420,
        NV21,
        RGBA,
        TEXTURE_OES,
        TEXTURE_2D
    }

    public static native int nativeToI420(byte[] yuv, int width, int height, int format, byte[] out);

}
