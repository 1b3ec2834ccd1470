// Stand-in for the media layer's audio parameters (WebRTC fork): the stereo switches, which change
// nothing as no audio flows here.
package com.netease.lava.webrtc.voiceengine;

public class WebRtcAudioManager {

    public static void setStereoInput(boolean enable) {
    }

    public static void setStereoOutput(boolean enable) {
    }
}
