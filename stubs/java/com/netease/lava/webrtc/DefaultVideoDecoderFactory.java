// Stand-in for the media layer's hardware/software decoder factory (WebRTC fork): holds its settings.
package com.netease.lava.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    private final EglBase.Context eglContext;
    private final int dropFrame;

    public DefaultVideoDecoderFactory(EglBase.Context eglContext, int dropFrame) {
        this.eglContext = eglContext;
        this.dropFrame = dropFrame;
    }
}
