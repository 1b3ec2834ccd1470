/*
 * Groups the audio, video and QoS compatibility parameter objects so native code can fetch each
 * one through an annotated getter. The constructor creates all three, so the getters return
 * non-null objects unless a caller overwrites the public fields.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

@Keep
public class RTCCompatParam {
    public RTCAudioProcessingParam audioCompat;
    public RTCVideoCompatParam videoCompat;
    public RTCQosCompatParam qosCompat;

    public RTCCompatParam() {
        // The audio part starts with the field defaults of RTCAudioProcessingParam, such as
        // aecType 1 and dtdEnabled true.
        audioCompat = new RTCAudioProcessingParam();
        videoCompat = new RTCVideoCompatParam();
        qosCompat = new RTCQosCompatParam();
    }

    @CalledByNative
    @Keep
    public RTCAudioProcessingParam getAudioCompat() {
        return audioCompat;
    }

    @CalledByNative
    @Keep
    public RTCVideoCompatParam getVideoCompat() {
        return videoCompat;
    }

    @CalledByNative
    @Keep
    public RTCQosCompatParam getQosCompat() {
        return qosCompat;
    }
}
