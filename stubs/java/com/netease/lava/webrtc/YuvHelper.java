// Stand-in for the media layer's YUV helper (WebRTC fork): plane copies done in Java.
package com.netease.lava.webrtc;

import java.nio.ByteBuffer;

public class YuvHelper {

    /**
     * Copies the three planes, dropping their strides, into dst as packed I420.
     */
    public static void I420Copy(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU,
                                ByteBuffer srcV, int srcStrideV, ByteBuffer dst, int width, int height) {
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        copyPlane(srcY, srcStrideY, dst, width, height);
        copyPlane(srcU, srcStrideU, dst, chromaWidth, chromaHeight);
        copyPlane(srcV, srcStrideV, dst, chromaWidth, chromaHeight);
    }

    /**
     * Writes dst as NV21: the luma plane, then V and U interleaved.
     */
    public static void I420ToNV21(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU,
                                  ByteBuffer srcV, int srcStrideV, ByteBuffer dst, int width, int height) {
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        copyPlane(srcY, srcStrideY, dst, width, height);
        for (int row = 0; row < chromaHeight; row++) {
            for (int col = 0; col < chromaWidth; col++) {
                dst.put(srcV.get(row * srcStrideV + col));
                dst.put(srcU.get(row * srcStrideU + col));
            }
        }
    }

    private static void copyPlane(ByteBuffer src, int srcStride, ByteBuffer dst, int width, int height) {
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                dst.put(src.get(row * srcStride + col));
            }
        }
    }
}
