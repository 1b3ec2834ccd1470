package com.netease.lava.api;

import com.netease.lava.webrtc.VideoFrame;

/**
 * Sees each captured frame; a non-null result replaces the frame that is sent.
 */
public interface IVideoFrameFilter {
    VideoFrame onVideoFrameFilter(VideoFrame frame);
}
