/*
 * Holds video encoder settings: size, frame rate, bitrate with their lower bounds, a degradation
 * preference, a simulcast flag and a profile. The class itself is annotated @Keep. Eight getters
 * also carry @CalledByNative, while getProfile and all the setters are plain. toString formats
 * every field except profile.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.util.Locale;

@Keep
public class RTCVideoEncoderConfigure {
    /**
     * width, height and profile have no initializer, so they start at 0 until set; nothing in this
     * class derives one value from another.
     */
    public int width;
    public int height;
    /**
     * The defaults are 30 fps, bitrate 0, degradation 3 and simulcast on. minFrameRate and
     * minBitrate default to 0 and are not checked against framerate or bitrate.
     */
    public int framerate = 30;
    public int bitrate = 0;
    public int degradation = 3;// Encoder quality degradation preference
    public boolean simulcast = true;
    public int profile;

    public int minFrameRate = 0;
    public int minBitrate = 0;

    @CalledByNative
    @Keep
    public int getBitrate() {
        return bitrate;
    }

    @CalledByNative
    @Keep
    public int getDegradation() {
        return degradation;
    }

    @CalledByNative
    @Keep
    public int getFramerate() {
        return framerate;
    }

    @CalledByNative
    @Keep
    public int getHeight() {
        return height;
    }

    @CalledByNative
    @Keep
    public boolean  isSimulcast() {
        return simulcast;
    }

    @CalledByNative
    @Keep
    public int getWidth() {
        return width;
    }

    @CalledByNative
    @Keep
    public int getMinFrameRate() {
        return minFrameRate;
    }

    @CalledByNative
    @Keep
    public int getMinBitrate() {
        return minBitrate;
    }

    public int getProfile() {
        return profile;
    }

    public void setProfile(int profile) {
        this.profile = profile;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setDegradation(int degradation) {
        this.degradation = degradation;
    }

    public void setFramerate(int framerate) {
        this.framerate = framerate;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMinBitrate(int minBitrate) {
        this.minBitrate = minBitrate;
    }

    public void setMinFrameRate(int minFrameRate) {
        this.minFrameRate = minFrameRate;
    }

    public void setSimulcast(boolean simulcast) {
        this.simulcast = simulcast;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        // Locale.CHINA fixes the formatting locale, so %d output does not depend on the device
        // default. For example, width 640 and height 360 with defaults otherwise yields
        // "width:640,height:360,framerate:30,minFrameRate:0,bitrate:0,minBitrate:0,degradation:3,simulcast:true".
        return String.format(Locale.CHINA,
                "RTCVideoEncoderConfigure{width:%d,height:%d,framerate:%d,minFrameRate:%d,bitrate:%d,minBitrate:%d,degradation:%d,simulcast:%b}",
                width, height, framerate, minFrameRate, bitrate, minBitrate, degradation, simulcast);
    }
}
