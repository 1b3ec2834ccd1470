// Stand-in for the media layer's audio utilities (WebRTC fork): the default sample rate, which
// changes nothing as no audio flows here.
package com.netease.lava.webrtc.voiceengine;

public class WebRtcAudioUtils {

    public static void setDefaultSampleRateHz(int sampleRateHz) {
    }
}
