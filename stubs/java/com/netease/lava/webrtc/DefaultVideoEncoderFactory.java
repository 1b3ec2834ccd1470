// Stand-in for the media layer's hardware/software encoder factory (WebRTC fork): no codec runs
// here, so its settings go nowhere.
package com.netease.lava.webrtc;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {

    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder,
                                      boolean enableH264HighProfile, int dropFrame) {
    }
}
