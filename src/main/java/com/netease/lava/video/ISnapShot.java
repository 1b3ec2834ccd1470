package com.netease.lava.video;

import java.nio.ByteBuffer;

/**
 * Receives one snapshot of a rendered stream as an NV21 image.
 */
public interface ISnapShot {
    void onSnapShot(ByteBuffer nv21, int width, int height, int rotationDegree);
}
