/*
 * Holds quality-of-service switches and limits, most of them in an rtc and a live variant:
 * redundancy level, video FEC cap and jitter buffer delays. Unlike the other parameter classes
 * here, both getters and setters carry @CalledByNative and @Keep, so native code can read these
 * values and also write them. No method validates or links the paired fields; each accessor
 * touches exactly one field.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

public class RTCQosCompatParam {
    /**
     * TAG is public and static but not final, so any code can reassign it, and the change applies
     * to every instance.
     */
    public static String TAG = "RTCQosCompatParam";

    /**
     * All four feature switches default to true. Red, Dtx and LossbasedGccOptimize are read
     * through get- methods, while turnOnAsl is read through isTurnOnAsl, so match the existing
     * name when calling one.
     */
    public boolean turnOnRed = true;
    public boolean turnOnDtx = true;
    public boolean turnOnLossbasedGccOptimize = true;
    public boolean turnOnAsl = true;
    /**
     * The redundancy level defaults to 4 in both modes, while the video FEC cap differs: 512 for
     * rtc and 256 for live.
     */
    public int rtcMaxRedLevel = 4;
    public int liveMaxRedLevel = 4;
    public int rtcVideoFecMaxRed = 512;
    public int liveVideoFecMaxRed = 256;
    /**
     * The video jitter buffer max loss delay defaults to -1 in both modes, and the audio
     * counterparts default to 3000. This class interprets neither value.
     */
    public int rtcVideoJbMaxLossDelay = -1;
    public int liveVideoJbMaxLossDelay = -1;
    public int rtcAudioJbMaxLossDelay = 3000;
    public int liveAudioJbMaxLossDelay = 3000;
    /**
     * The audio jitter buffer minimum delay is 80 for rtc and twice that, 160, for live.
     */
    public int rtcAudioJbMinDelay = 80;
    public int liveAudioJbMinDelay = 160;

    @CalledByNative
    @Keep
    public int getLiveAudioJbMaxLossDelay() {
        return liveAudioJbMaxLossDelay;
    }

    @CalledByNative
    @Keep
    public int getLiveMaxRedLevel() {
        return liveMaxRedLevel;
    }

    @CalledByNative
    @Keep
    public int getLiveVideoFecMaxRed() {
        return liveVideoFecMaxRed;
    }

    @CalledByNative
    @Keep
    public int getLiveVideoJbMaxLossDelay() {
        return liveVideoJbMaxLossDelay;
    }

    @CalledByNative
    @Keep
    public int getRtcAudioJbMaxLossDelay() {
        return rtcAudioJbMaxLossDelay;
    }

    @CalledByNative
    @Keep
    public int getRtcAudioJbMinDelay() {
        return rtcAudioJbMinDelay;
    }

    @CalledByNative
    @Keep
    public int getRtcMaxRedLevel() {
        return rtcMaxRedLevel;
    }

    @CalledByNative
    @Keep
    public int getRtcVideoFecMaxRed() {
        return rtcVideoFecMaxRed;
    }

    @CalledByNative
    @Keep
    public int getRtcVideoJbMaxLossDelay() {
        return rtcVideoJbMaxLossDelay;
    }

    @CalledByNative
    @Keep
    public boolean getTurnOnDtx() {
        return turnOnDtx;
    }

    @CalledByNative
    @Keep
    public boolean getTurnOnLossbasedGccOptimize() {
        return turnOnLossbasedGccOptimize;
    }

    @CalledByNative
    @Keep
    public boolean getTurnOnRed() {
        return turnOnRed;
    }

    /**
     * The accessor pair for liveAudioJbMinDelay is spelled with a lowercase l after get/set,
     * unlike every other accessor here, so callers must use this exact spelling.
     */
    @CalledByNative
    @Keep
    public int getliveAudioJbMinDelay() {
        return liveAudioJbMinDelay;
    }

    @CalledByNative
    @Keep
    public boolean isTurnOnAsl() {
        return turnOnAsl;
    }

    /**
     * Setters assign without range checks, so negative or very large values are stored exactly as
     * given.
     */
    @CalledByNative
    @Keep
    public void setLiveAudioJbMaxLossDelay(int liveAudioJbMaxLossDelay) {
        this.liveAudioJbMaxLossDelay = liveAudioJbMaxLossDelay;
    }

    @CalledByNative
    @Keep
    public void setLiveMaxRedLevel(int liveMaxRedLevel) {
        this.liveMaxRedLevel = liveMaxRedLevel;
    }

    @CalledByNative
    @Keep
    public void setLiveVideoFecMaxRed(int liveVideoFecMaxRed) {
        this.liveVideoFecMaxRed = liveVideoFecMaxRed;
    }

    @CalledByNative
    @Keep
    public void setLiveVideoJbMaxLossDelay(int liveVideoJbMaxLossDelay) {
        this.liveVideoJbMaxLossDelay = liveVideoJbMaxLossDelay;
    }

    @CalledByNative
    @Keep
    public void setRtcAudioJbMaxLossDelay(int rtcAudioJbMaxLossDelay) {
        this.rtcAudioJbMaxLossDelay = rtcAudioJbMaxLossDelay;
    }

    @CalledByNative
    @Keep
    public void setRtcAudioJbMinDelay(int rtcAudioJbMinDelay) {
        this.rtcAudioJbMinDelay = rtcAudioJbMinDelay;
    }

    @CalledByNative
    @Keep
    public void setRtcMaxRedLevel(int rtcMaxRedLevel) {
        this.rtcMaxRedLevel = rtcMaxRedLevel;
    }

    @CalledByNative
    @Keep
    public void setRtcVideoFecMaxRed(int rtcVideoFecMaxRed) {
        this.rtcVideoFecMaxRed = rtcVideoFecMaxRed;
    }

    @CalledByNative
    @Keep
    public void setRtcVideoJbMaxLossDelay(int rtcVideoJbMaxLossDelay) {
        this.rtcVideoJbMaxLossDelay = rtcVideoJbMaxLossDelay;
    }

    @CalledByNative
    @Keep
    public void setTurnOnAsl(boolean turnOnAsl) {
        this.turnOnAsl = turnOnAsl;
    }

    @CalledByNative
    @Keep
    public void setTurnOnDtx(boolean dtx) {
        this.turnOnDtx = dtx;
    }

    @CalledByNative
    @Keep
    public void setTurnOnLossbasedGccOptimize(boolean turnOnLossbasedGccOptimize) {
        this.turnOnLossbasedGccOptimize = turnOnLossbasedGccOptimize;
    }

    @CalledByNative
    @Keep
    public void setTurnOnRed(boolean turnOnRed) {
        this.turnOnRed = turnOnRed;
    }

    @CalledByNative
    @Keep
    public void setliveAudioJbMinDelay(int liveAudioJbMinDelay) {
        this.liveAudioJbMinDelay = liveAudioJbMinDelay;
    }
}
