// Stand-in for the media layer's capturer observer (WebRTC fork).
package com.netease.lava.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
