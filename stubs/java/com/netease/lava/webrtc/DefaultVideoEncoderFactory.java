// Stand-in for the media layer's hardware/software encoder factory (WebRTC fork): holds its settings.
package com.netease.lava.webrtc;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    private final EglBase.Context eglContext;
    private final boolean enableIntelVp8Encoder;
    private final boolean enableH264HighProfile;
    private final int dropFrame;

    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder,
                                      boolean enableH264HighProfile, int dropFrame) {
        this.eglContext = eglContext;
        this.enableIntelVp8Encoder = enableIntelVp8Encoder;
        this.enableH264HighProfile = enableH264HighProfile;
        this.dropFrame = dropFrame;
    }
}
