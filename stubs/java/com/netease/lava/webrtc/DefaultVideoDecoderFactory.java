// Stand-in for the media layer's hardware/software decoder factory (WebRTC fork): no codec runs
// here, so its settings go nowhere.
package com.netease.lava.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {

    public DefaultVideoDecoderFactory(EglBase.Context eglContext, int dropFrame) {
    }
}
