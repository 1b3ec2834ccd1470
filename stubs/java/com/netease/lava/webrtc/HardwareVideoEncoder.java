// Stand-in for the media layer's MediaCodec encoder (WebRTC fork): only its screen-cast switch.
package com.netease.lava.webrtc;

public class HardwareVideoEncoder {
    private static volatile boolean screenCast;

    public static void setScreenCast(boolean isScreenCast) {
        screenCast = isScreenCast;
    }
}
