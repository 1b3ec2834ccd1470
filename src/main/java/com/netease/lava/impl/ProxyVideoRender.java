/*
 * Passes each rendered frame to a replaceable VideoSink and can copy one frame as NV21 for a
 * snapshot callback. onFrame and setTarget are synchronized, so the target cannot change in the
 * middle of a frame. The snapshot request is a one-shot flag, cleared after delivery.
 */
package com.netease.lava.impl;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.Trace;
import com.netease.lava.video.ISnapShot;
import com.netease.lava.webrtc.VideoFrame;
import com.netease.lava.webrtc.VideoSink;
import com.netease.lava.webrtc.YuvHelper;

import java.nio.ByteBuffer;

public class ProxyVideoRender implements IVideoRender{
    public final static String TAG = "ProxyVideoSink";
    public VideoSink target;
    public volatile boolean isSnapShot = false;
    public volatile ISnapShot snapShot;

    public ProxyVideoRender() {
    }

    @Override
    synchronized public void onFrame(VideoFrame frame) {
        if (target == null) {
            Trace.d(TAG, "Dropping frame in proxy because target is null.");
            return;
        }
        // Needs both the flag and a callback. The callback runs on the rendering thread while this
        // object's lock is held.
        if(isSnapShot && snapShot != null){
            VideoFrame.Buffer buffer = frame.getBuffer();
            VideoFrame.I420Buffer srcI420Buffer = buffer.toI420();
            int width = buffer.getWidth();
            int height = buffer.getHeight();

            // NV21 holds a full Y plane plus half as many interleaved VU bytes, e.g. 640x480 gives
            // 307200 + 153600 = 460800 bytes.
            ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 3 / 2);
            YuvHelper.I420ToNV21(srcI420Buffer.getDataY(), srcI420Buffer.getStrideY(), srcI420Buffer.getDataU(),
                    srcI420Buffer.getStrideU(), srcI420Buffer.getDataV(), srcI420Buffer.getStrideV(),
                    buf, width, height);

            // Only the I420 copy made by toI420 is released; the frame itself still goes to the
            // target below.
            srcI420Buffer.release();

            snapShot.onSnapShot(buf, width, height, frame.getRotation());
            isSnapShot = false;
        }
        target.onFrame(frame);

    }

    @Override
    public void setScalingType(ScalingType scalingType) {

    }

    @Override
    public void setMirror(boolean mirror) {

    }

    public void setSnapShotCallback(ISnapShot sink) {
        snapShot = sink;

    }

    synchronized public void setTarget(VideoSink target) {
        this.target = target;
    }
}
