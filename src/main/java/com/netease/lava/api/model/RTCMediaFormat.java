/*
 * Carries the format that a media encoder or decoder is initialized with: a media type code, a
 * timestamp, and a video or audio format object. Native code can construct it through the
 * annotated no-argument constructor and read it through the annotated getters, while the setters
 * are plain Java.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

/**
 * the encoder/decoder initialization format description
 */
public class RTCMediaFormat {
    /**
     * All fields start at 0 or null until set.
     */
    public int mediaType;
    public long timestamp;
    public RTCVideoFormat videoFmt;
    public RTCAudioFormat audioFmt;

    @CalledByNative
    @Keep
    public RTCMediaFormat() {
    }

    @CalledByNative
    @Keep
    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    @CalledByNative
    @Keep
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @CalledByNative
    @Keep
    public RTCVideoFormat getVideoFmt() {
        return videoFmt;
    }

    public void setVideoFmt(RTCVideoFormat videoFmt) {
        this.videoFmt = videoFmt;
    }

    @CalledByNative
    @Keep
    public RTCAudioFormat getAudioFmt() {
        return audioFmt;
    }

    public void setAudioFmt(RTCAudioFormat audioFmt) {
        this.audioFmt = audioFmt;
    }
}
