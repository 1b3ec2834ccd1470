// Stand-in for the media layer's GL texture-to-YUV converter (WebRTC fork): no GL here, so a
// texture converts to a blank I420 frame of its size.
package com.netease.lava.webrtc;

public class YuvConverter {

    public YuvConverter() {
    }

    VideoFrame.I420Buffer convert(VideoFrame.Buffer textureBuffer) {
        return JavaI420Buffer.allocate(textureBuffer.getWidth(), textureBuffer.getHeight());
    }

    public void release() {
    }
}
