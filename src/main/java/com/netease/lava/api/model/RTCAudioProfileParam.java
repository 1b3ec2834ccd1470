/*
 * Holds an audio encoding profile: sample rate, encode mode, maximum bitrate and separate stereo
 * flags for sending and receiving. Java code sets the values through plain setters, and native
 * code reads them through the annotated getters. Every field starts at zero or false.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.util.Locale;

@Keep
public class RTCAudioProfileParam {
    public int audioSamplerate;
    public int audioEncodeMode;
    public int audioEncodeMaxbitrate;
    public boolean audioUseStereoSender;
    public boolean audioUseStereoReceiver;

    /**
     * These assignments match Java's own defaults for int and boolean, so a new instance reads as
     * all zeros and false.
     */
    public RTCAudioProfileParam() {
        audioSamplerate = 0;
        audioEncodeMode = 0;
        audioEncodeMaxbitrate = 0;
        audioUseStereoSender = false;
        audioUseStereoReceiver = false;
    }

    @CalledByNative
    @Keep
    public int getAudioSamplerate() {
        return audioSamplerate;
    }

    @CalledByNative
    @Keep
    public int getAudioEncodeMode() {
        return audioEncodeMode;
    }

    @CalledByNative
    @Keep
    public int getAudioEncodeMaxbitrate() {
        return audioEncodeMaxbitrate;
    }

    @CalledByNative
    @Keep
    public boolean isAudioUseStereoSender() {
        return audioUseStereoSender;
    }

    @CalledByNative
    @Keep
    public boolean isAudioUseStereoReceiver() {
        return audioUseStereoReceiver;
    }

    /**
     * Stores the value as given, with no check; a value of 0 is the default set by the
     * constructor.
     */
    public void setAudioSamplerate(int audioSamplerate) {
        this.audioSamplerate = audioSamplerate;
    }

    public void setAudioEncodeMode(int audioEncodeMode) {
        this.audioEncodeMode = audioEncodeMode;
    }

    public void setAudioEncodeMaxbitrate(int audioEncodeMaxbitrate) {
        this.audioEncodeMaxbitrate = audioEncodeMaxbitrate;
    }

    public void setAudioUseStereoSender(boolean audioUseStereoSender) {
        this.audioUseStereoSender = audioUseStereoSender;
    }

    public void setAudioUseStereoReceiver(boolean audioUseStereoReceiver) {
        this.audioUseStereoReceiver = audioUseStereoReceiver;
    }

    @Override
    public String toString() {
        // Uses a fixed locale so the text does not depend on the device's default locale. For
        // example, a rate of 48000 with the stereo flags false prints
        // "audioSamplerate:48000,...,audioUseStereoSender:false,audioUseStereoReceiver:false".
        return String.format(Locale.CHINA, "RTCAudioProfileParam:{audioSamplerate:%d,audioEncodeMode:%d,audioEncodeMaxbitrate:%d,audioUseStereoSender:%b,audioUseStereoReceiver:%b}",
                audioSamplerate,
                audioEncodeMode,
                audioEncodeMaxbitrate,
                audioUseStereoSender,
                audioUseStereoReceiver
        );
    }
}
