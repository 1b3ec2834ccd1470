// Stand-in for the media layer's audio parameters (WebRTC fork): the stereo switches.
package com.netease.lava.webrtc.voiceengine;

public class WebRtcAudioManager {
    private static volatile boolean useStereoInput;
    private static volatile boolean useStereoOutput;

    public static void setStereoInput(boolean enable) {
        useStereoInput = enable;
    }

    public static void setStereoOutput(boolean enable) {
        useStereoOutput = enable;
    }
}
