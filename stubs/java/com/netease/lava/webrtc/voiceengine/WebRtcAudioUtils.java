// Stand-in for the media layer's audio utilities (WebRTC fork): the default sample rate.
package com.netease.lava.webrtc.voiceengine;

public class WebRtcAudioUtils {
    private static volatile int defaultSampleRateHz = 16000;

    public static void setDefaultSampleRateHz(int sampleRateHz) {
        defaultSampleRateHz = sampleRateHz;
    }
}
