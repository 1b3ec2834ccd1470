/*
 * A mutable set of audio-processing settings that native code reads and writes through annotated
 * accessors. Every setter stores its argument as given, with no range check. Defaults come from
 * the field initializers: aecType, agcType, nsType, noiseinType, audioApmSagcType and
 * audioApmCngLevel start at 1, the two gains at 1.0f, audioSource and audioStreamType at -1, and
 * dtdEnabled at true. Every other field starts at 0, 0.0f or false. RTCCompatParam builds an
 * instance with these defaults.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

@Keep
public class RTCAudioProcessingParam {
    //noise reduction
    //aec type: 0=off, 1=apm-aec
    public int aecType = 1;
    //agc type: 0=off, 1=apm-agc
    public int agcType = 1;
    //ns type: 0=adp-0, 1=apm-ns
    public int nsType = 1;
    // ns lever: apm ns lever
    public int nsLevel = 0;
    //mic nsoise: 0=none, 1=net's learn
    public int noiseinType = 1;
    //audio use 3A submodules: 0=disable, 1=enable
    public boolean audio3ASubmodules = false;
    //earphone: 0=speaker, 1=earphone
    public boolean earphone = false;
    //是否需要rtc内部处理混流
    public boolean audioMix = false;
    //运行时动态调整降噪参数 决定远端超过此阈值的部分，会被降噪
    public int noiseGateThresholdFar = 0;
    //运行时动态调整降噪参数 决定近端超过此阈值的部分，会被降噪
    public int noiseGateThresholdNear = 0;
    //前处理系数
    public float preProcessGainNear = 1.0f;
    /**
     * 动态调整采集源，具体值参考Android文档
     */
    public int audioSource = -1;
    /**
     * 动态调整Audio Track的StreamType，具体值参考Android文档
     */
    public int audioStreamType = -1;

    /**
     * audioIOMode, audioMode, audioBluetoothChange, audioAECDelay and audioChangeAECType all
     * default to 0. Each is a plain int slot that native code writes and reads back through the
     * accessors below.
     */
    public int audioIOMode = 0;

    public int audioMode = 0;

    public int audioBluetoothChange = 0;

    public int audioAECDelay = 0;

    public int audioChangeAECType = 0;

    /**
     * audioApmAecNlpValue starts at 0.0f, while audioFarFixedGain starts at 1.0f, the same default
     * as preProcessGainNear.
     */
    public float audioApmAecNlpValue = 0.0f;

    public float audioFarFixedGain = 1.0f;

    public int audioApmSagcType = 1;

    public int audioApmCngLevel = 1;

    /**
     * Apart from these, every boolean field defaults to false.
     */
    public boolean dtdEnabled = true;

    /**
     * 设置aec type
     */
    @CalledByNative
    @Keep
    public void setAecType(int type) {
        // The field comment lists 0 and 1 for aecType, but any int is stored unchanged.
        aecType = type;
    }

    /**
     * 设置agc type
     */
    @CalledByNative
    @Keep
    public void setAgcType(int type) {
        agcType = type;
    }

    /**
     * 设置mic nsoise
     */
    @CalledByNative
    @Keep
    public void setNoiseinType(int type) {
        // Stored without checking against the 0 and 1 listed in the field comment.
        noiseinType = type;
    }

    @CalledByNative
    @Keep
    public void setNoiseGateThresholdFar(int noiseGateThresholdFar) {
        this.noiseGateThresholdFar = noiseGateThresholdFar;
    }

    @CalledByNative
    @Keep
    public void setNoiseGateThresholdNear(int noiseGateThresholdNear) {
        this.noiseGateThresholdNear = noiseGateThresholdNear;
    }

    /**
     * 设置audio3ASubmodules
     */
    @CalledByNative
    @Keep
    public void setAudio3ASubmodules(boolean yesOrNo) {
        // Replaces the whole flag; there is no separate switch for each submodule here.
        audio3ASubmodules = yesOrNo;
    }

    @CalledByNative
    @Keep
    public void setEarphone(boolean useEarphone) {
        this.earphone = useEarphone;
    }

    @CalledByNative
    @Keep
    public void setAudioMix(boolean isset) {
        this.audioMix = isset;
    }

    /**
     * 设置ns type
     */
    @CalledByNative
    @Keep
    public void setNsType(int nsType) {
        // As with aecType, any value is accepted, not only the two listed for nsType.
        this.nsType = nsType;
    }

    @CalledByNative
    @Keep
    public void setNsLevel(int nsLevel) {
        this.nsLevel = nsLevel;
    }

    @CalledByNative
    @Keep
    public void setPreProcessGainNear(float preProcessGainNear) {
        this.preProcessGainNear = preProcessGainNear;
    }

    @CalledByNative
    @Keep
    public void setAudioSource(int audioSource) {
        // -1 is the initial value, and any value may be stored here.
        this.audioSource = audioSource;
    }

    @CalledByNative
    @Keep
    public void setAudioStreamType(int audioStreamType) {
        this.audioStreamType = audioStreamType;
    }

    @CalledByNative
    @Keep
    public void setAudioIOMode(int type) {
        this.audioIOMode = type;
    }

    @CalledByNative
    @Keep
    public void setAudioMode(int type) {
        audioMode = type;
    }

    /**
     * The getters from here on hand back whatever the matching setter last stored, or the default
     * from the field initializer.
     */
    @CalledByNative
    @Keep
    public int getAecType() {
        return aecType;
    }

    @CalledByNative
    @Keep
    public int getAgcType() {
        return agcType;
    }

    @CalledByNative
    @Keep
    public int getNoiseinType() {
        return noiseinType;
    }

    @CalledByNative
    @Keep
    public boolean isAudio3ASubmodules() {
        return audio3ASubmodules;
    }

    @CalledByNative
    @Keep
    public boolean isEarphone() {
        return earphone;
    }

    @CalledByNative
    @Keep
    public boolean isAudioMix() {
        return audioMix;
    }

    @CalledByNative
    @Keep
    public int getNoiseGateThresholdFar() {
        return noiseGateThresholdFar;
    }

    @CalledByNative
    @Keep
    public int getNoiseGateThresholdNear() {
        return noiseGateThresholdNear;
    }

    @CalledByNative
    @Keep
    public int getNsType() {
        return nsType;
    }

    @CalledByNative
    @Keep
    public int getNsLevel() {
        return nsLevel;
    }

    @CalledByNative
    @Keep
    public float getPreProcessGainNear() {
        return preProcessGainNear;
    }

    @CalledByNative
    @Keep
    public int getAudioSource() {
        return audioSource;
    }

    @CalledByNative
    @Keep
    public int getAudioStreamType() {
        return audioStreamType;
    }

    @CalledByNative
    @Keep
    public int getAudioIOMode() {
        return audioIOMode;
    }

    @CalledByNative
    @Keep
    public int getAudioMode() {
        return audioMode;
    }

    @CalledByNative
    @Keep
    public int getAudioBluetoothChange() {
        return audioBluetoothChange;
    }

    @CalledByNative
    @Keep
    public void setAudioBluetoothChange(int apm) {
        // Stores the argument as given, with no check.
        audioBluetoothChange = apm;
    }

    @CalledByNative
    @Keep
    public int getAudioAECDelay() {
        return audioAECDelay;
    }

    @CalledByNative
    @Keep
    public void setAudioAECDelay(int apm) {
        audioAECDelay = apm;
    }

    @CalledByNative
    @Keep
    public int getAudioChangeAECType() {
        return audioChangeAECType;
    }

    @CalledByNative
    @Keep
    public void setAudioChangeAECType(int apm) {
        audioChangeAECType = apm;
    }

    @CalledByNative
    @Keep
    public float getAudioApmAecNlpValue() {
        return audioApmAecNlpValue;
    }

    @CalledByNative
    @Keep
    public void setAudioApmAecNlpValue(float apm) {
        audioApmAecNlpValue = apm;
    }

    @CalledByNative
    @Keep
    public float getAudioFarFixedGain() {
        return audioFarFixedGain;
    }

    @CalledByNative
    @Keep
    public void setAudioFarFixedGain(float fg) {
        // Any float is accepted, including zero or a negative value.
        audioFarFixedGain = fg;
    }

    @CalledByNative
    @Keep
    public int getAudioApmSagcType() {
        return audioApmSagcType;
    }

    @CalledByNative
    @Keep
    public void setAudioApmSagcType(int t) {
        audioApmSagcType = t;
    }

    @CalledByNative
    @Keep
    public int getAudioApmCngLevel() {
        return audioApmCngLevel;
    }

    @CalledByNative
    @Keep
    public void setAudioApmCngLevel(int level) {
        audioApmCngLevel = level;
    }

    @CalledByNative
    @Keep
    public boolean isDtdEnabled() {
        return dtdEnabled;
    }

    @CalledByNative
    @Keep
    public void setDtdEnabled(boolean enable){
        // Only this setter can turn dtdEnabled off, since it starts as true.
        dtdEnabled = enable;
    }
}
