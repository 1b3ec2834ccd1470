/*
 * Mutable holder for one audio profile's encode, stereo and routing settings, read and written
 * through plain getters and setters. toString turns the encode mode and sample-rate codes into
 * labels for logs.
 */
package com.netease.lava.nertc.impl.audio;

import java.util.Locale;

public class RtcAudioProfileParam {
    /**
     * A code, not a rate in Hz: toString shows 2 as "48000" and every other value, including the
     * default 0, as "16000".
     */
    public int audioEncodeSamplerate = 0;
    /**
     * toString prints 0 as "voip" and any other value as "music".
     */
    public int audioEncodeMode = 0;
    public int audioEncodeMaxbitrate = 0;
    public boolean audioUseStereoSender = false;
    public boolean audioUseStereoReceiver = false;
    /**
     * These three start at -1, while the encode fields start at 0.
     */
    public int audioSource = -1;
    public int audioStreamType = -1;
    public int audioModeType = -1;
    public boolean isDefault = false;

    public int getAudioEncodeMaxbitrate() {
        return audioEncodeMaxbitrate;
    }

    public int getAudioEncodeMode() {
        return audioEncodeMode;
    }

    public int getAudioEncodeSamplerate() {
        return audioEncodeSamplerate;
    }

    public int getAudioModeType() {
        return audioModeType;
    }

    public int getAudioSource() {
        return audioSource;
    }

    public int getAudioStreamType() {
        return audioStreamType;
    }

    public boolean isAudioUseStereoReceiver() {
        return audioUseStereoReceiver;
    }

    public boolean isAudioUseStereoSender() {
        return audioUseStereoSender;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setAudioEncodeMaxbitrate(int audioEncodeMaxbitrate) {
        this.audioEncodeMaxbitrate = audioEncodeMaxbitrate;
    }

    public void setAudioEncodeMode(int audioEncodeMode) {
        this.audioEncodeMode = audioEncodeMode;
    }

    public void setAudioEncodeSamplerate(int audioEncodeSamplerate) {
        this.audioEncodeSamplerate = audioEncodeSamplerate;
    }

    public void setAudioModeType(int audioModeType) {
        this.audioModeType = audioModeType;
    }

    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    public void setAudioStreamType(int audioStreamType) {
        this.audioStreamType = audioStreamType;
    }

    public void setAudioUseStereoReceiver(boolean audioUseStereoReceiver) {
        this.audioUseStereoReceiver = audioUseStereoReceiver;
    }

    public void setAudioUseStereoSender(boolean audioUseStereoSender) {
        this.audioUseStereoSender = audioUseStereoSender;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    @Override
    public String toString() {
        // Locale.CHINA fixes how numbers are formatted. For example, mode 1, sample-rate code 2,
        // bitrate 64000, sender stereo on and receiver off print as {encodeMode:
        // music,encodeSamplerate: 48000,encodeMaxbitrate: 64000,stereoSender: true,stereoReceiver:
        // false}, with no spaces after the commas. Source, stream type, mode type and isDefault
        // are left out.
        return String.format(Locale.CHINA , "{encodeMode: %s," +
                "encodeSamplerate: %s," +
                "encodeMaxbitrate: %d," +
                "stereoSender: %b," +
                "stereoReceiver: %b}"
                , audioEncodeMode == 0 ? "voip" : "music"
                , audioEncodeSamplerate == 2 ? "48000" : "16000"
                , audioEncodeMaxbitrate
                , audioUseStereoSender
                , audioUseStereoReceiver);
    }
}
