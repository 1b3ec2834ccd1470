// Stand-in for the media layer's MediaCodec encoder (WebRTC fork): only its screen-cast switch,
// which changes nothing as no encoder runs here.
package com.netease.lava.webrtc;

public class HardwareVideoEncoder {

    public static void setScreenCast(boolean isScreenCast) {
    }
}
