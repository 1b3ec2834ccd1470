/*
 * Extends VideoSink so that a renderer receives VideoFrame objects through onFrame. It adds a
 * mirroring switch and a three-value scaling choice; LavaRtcView implements it over
 * SurfaceViewRenderer.
 */
package com.netease.lava.api;

import com.netease.lava.base.annotation.Keep;
import com.netease.lava.webrtc.VideoFrame;
import com.netease.lava.webrtc.VideoSink;

public interface IVideoRender extends VideoSink {
    @Override
    void onFrame(VideoFrame frame);

    void setMirror(boolean mirror);

    void setScalingType(ScalingType type);

    @Keep
    enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL,
        SCALE_ASPECT_BALANCED;

        private ScalingType() {
        }
    }
}
