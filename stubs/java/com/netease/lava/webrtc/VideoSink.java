// Stand-in for the media layer's video sink (WebRTC fork): receives frames.
package com.netease.lava.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
