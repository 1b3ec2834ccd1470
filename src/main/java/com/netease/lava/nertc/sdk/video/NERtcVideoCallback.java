package com.netease.lava.nertc.sdk.video;

/**
 * Sees each captured frame before it is sent; the frame may be changed in place.
 */
public interface NERtcVideoCallback {
    /**
     * True when the frame was changed and the changed frame is to be sent.
     */
    boolean onVideoCallback(NERtcVideoFrame frame);
}
