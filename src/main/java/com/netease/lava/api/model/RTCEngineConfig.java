/*
 * Holds the settings an audio/video engine is started with: audio processing, audio mode, video
 * codec, server and log options. Every setting is a public mutable field with a plain setter and a
 * getter, so a caller fills one instance and hands it over. Most getters carry @CalledByNative and
 * @Keep and are how native code reads the values back; getLogPath, getVideoEncoderPreset and
 * getVideoEncoderProfile carry neither. Nothing here validates, copies or locks, so a getter
 * returns whatever the field holds at the moment it runs.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;
import com.netease.lava.webrtc.CameraVideoCapturer;
import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.VideoDecoderFactory;
import com.netease.lava.webrtc.VideoEncoderFactory;

/**
 * 音视频引擎参数
 */
public class RTCEngineConfig {
    /**
     * Marker value -1 is the default of audioSource, audioStreamType and audioModeType.
     * getAudioSource, getAudioStreamType and getAudioModeType return it unchanged when no setter
     * was called, so native readers see -1 for any of the three that the caller left alone.
     */
    public static final int AUDIO_NO_COMPAT = -1;

    /**
     * Has no getter or setter, so it is reachable only through direct field access; it defaults to
     * true.
     */
    public boolean needCreateTrace = true;

    public boolean encryptEnabled = true; //是否开启加密

    // 音频参数
    public int audioLayer = 0;
    /**
     * The audio processing selectors below are plain ints passed through exactly as stored. No
     * range is checked here, so a value the engine does not accept is not caught in this class.
     */
    public int audioAecType = 2;
    public int audioAgcType = 1;
    public int audioNsType = 2;
    public int audioNsLevel = 2;
    public int noiseinType = 1;
    public boolean audio3ASubmodules = false; //是否单独开启aec, ns, agc 三个模块，true单独开启，false混合开启
    /**
     * The near and far noise gate thresholds both default to 0 and are returned as-is by their
     * getters.
     */
    public int noiseGateThresholdNear = 0;
    public int noiseGateThresholdFar = 0;
    public float preProcessGainNear = 1.0f;
    public boolean audioUseStereoSender = false;  //采集端是否使用双声道发送
    public boolean audioUseStereoReceiver = false; //播放端是否使用双声道
    public int audioEncodeMode = 0;
    /**
     * Defaults to 2, which equals INIT_HW_CODER_DROP_FRAME_COUNT but is written as a separate
     * literal, so changing the constant does not change this default. The decoder counterpart
     * below defaults to 0.
     */
    public int initHwEncoderDropFrame = 2;
    public int initHwDecoderDropFrame = 0;

    // 音频模式相关参数
    public int audioSource = AUDIO_NO_COMPAT;
    public int audioStreamType = AUDIO_NO_COMPAT;
    public int audioModeType = AUDIO_NO_COMPAT;
    public float audioApmAecNlpValue = 0;
    public float audioFarFixedGain = 1.0f;
    public int audioApmSagcType = 1;
    public int audioApmCngLevel = 1;
    /**
     * Sample rate and maximum bitrate both default to 0. This class does not interpret 0; the
     * getters simply return it.
     */
    public int audioEncodeSamplerate = 0;
    public int audioEncodeMaxbitrate = 0;

    // 视频编码相关
    public boolean videoHWEncode;
    /**
     * Has no initializer, so hardware decode starts as false, like videoHWEncode just above, until
     * setVideoHWDecode or setVideoHWEncode is called.
     */
    public boolean videoHWDecode;
    /**
     * Profile and preset strings are stored verbatim, with no check against known values. Their
     * getters lack the native annotations that most other getters carry.
     */
    public String videoEncoderProfile = "baseline";
    public String videoEncoderPreset = "quality1";
    public static final int INIT_HW_CODER_DROP_FRAME_COUNT = 2;
    /**
     * Defaults to true, unlike the two hardware codec flags above, which default to false.
     */
    public boolean hwDecoderUseTexture = true;
    /**
     * Has no initializer and starts as false.
     */
    public boolean enableH264HighProfile;
    /**
     * The codec factories and the camera events handler start as null. The getters return null
     * until a setter supplies an instance, and each object is held by reference, not copied.
     */
    public VideoEncoderFactory encoderFactory;
    public VideoDecoderFactory decoderFactory;
    public CameraVideoCapturer.CameraEventsHandler cameraEventsHandler;

    /**
     * Connection fields start as null. The token and the STUN credentials are returned as plain
     * strings, exactly as set.
     */
    public String token;
    public String serverURI;
    public String stunServerURI;
    public String stunServerUsername;
    public String stunServerPassword;
    /**
     * Shared with native code through getEglSharedContext; stays null until set.
     */
    public EglBase.Context eglSharedContext;
    /**
     * Log level defaults to 3. logPath has no default and stays null unless setLogPath is called.
     */
    public int logLevel = 3;
    public String logPath;

    /**
     * Each annotated getter returns its field directly. The annotation marks these methods as
     * called from native code, so keep their names and return types stable when editing.
     */
    @CalledByNative
    @Keep
    public int getAudioAecType() {
        return audioAecType;
    }

    @CalledByNative
    @Keep
    public int getAudioAgcType() {
        return audioAgcType;
    }

    @CalledByNative
    @Keep
    public float getAudioApmAecNlpValue() {
        return audioApmAecNlpValue;
    }

    @CalledByNative
    @Keep
    public int getAudioApmCngLevel() {
        return audioApmCngLevel;
    }

    @CalledByNative
    @Keep
    public int getAudioApmSagcType() {
        return audioApmSagcType;
    }

    @CalledByNative
    @Keep
    public int getAudioEncodeMaxbitrate() {
        return audioEncodeMaxbitrate;
    }

    @CalledByNative
    @Keep
    public int getAudioEncodeMode() {
        return audioEncodeMode;
    }

    @CalledByNative
    @Keep
    public int getAudioEncodeSamplerate() {
        return audioEncodeSamplerate;
    }

    @CalledByNative
    @Keep
    public float getAudioFarFixedGain() {
        return audioFarFixedGain;
    }

    @CalledByNative
    @Keep
    public int getAudioLayer() {
        return audioLayer;
    }

    @CalledByNative
    @Keep
    public int getAudioModeType() {
        return audioModeType;
    }

    @CalledByNative
    @Keep
    public int getAudioNsLevel() {
        return audioNsLevel;
    }

    @CalledByNative
    @Keep
    public int getAudioNsType() {
        return audioNsType;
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
    public CameraVideoCapturer.CameraEventsHandler getCameraEventsHandler() {
        return cameraEventsHandler;
    }

    @CalledByNative
    @Keep
    public VideoDecoderFactory getDecoderFactory() {
        return decoderFactory;
    }

    @CalledByNative
    @Keep
    public EglBase.Context getEglSharedContext() {
        return eglSharedContext;
    }

    @CalledByNative
    @Keep
    public VideoEncoderFactory getEncoderFactory() {
        return encoderFactory;
    }

    @CalledByNative
    @Keep
    public int getInitHwDecoderDropFrame() {
        return initHwDecoderDropFrame;
    }

    @CalledByNative
    @Keep
    public int getInitHwEncoderDropFrame() {
        return initHwEncoderDropFrame;
    }

    @CalledByNative
    @Keep
    public int getLogLevel() {
        return logLevel;
    }

    public String getLogPath() {
        return logPath;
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
    public int getNoiseinType() {
        return noiseinType;
    }

    @CalledByNative
    @Keep
    public float getPreProcessGainNear() {
        return preProcessGainNear;
    }

    @CalledByNative
    @Keep
    public String getServerURI() {
        return serverURI;
    }

    @CalledByNative
    @Keep
    public String getStunServerPassword() {
        return stunServerPassword;
    }

    @CalledByNative
    @Keep
    public String getStunServerURI() {
        return stunServerURI;
    }

    @CalledByNative
    @Keep
    public String getStunServerUsername() {
        return stunServerUsername;
    }

    @CalledByNative
    @Keep
    public String getToken() {
        return token;
    }

    /**
     * The preset and profile getters likewise carry no native annotations.
     */
    public String getVideoEncoderPreset() {
        return videoEncoderPreset;
    }

    public String getVideoEncoderProfile() {
        return videoEncoderProfile;
    }

    @CalledByNative
    @Keep
    public boolean isAudio3ASubmodules() {
        return audio3ASubmodules;
    }

    @CalledByNative
    @Keep
    public boolean isAudioUseStereoReceiver() {
        return audioUseStereoReceiver;
    }

    @CalledByNative
    @Keep
    public boolean isAudioUseStereoSender() {
        return audioUseStereoSender;
    }

    @CalledByNative
    @Keep
    public boolean isEnableH264HighProfile() {
        return enableH264HighProfile;
    }

    @CalledByNative
    @Keep
    public boolean isEncryptEnabled() {
        return encryptEnabled;
    }

    @CalledByNative
    @Keep
    public boolean isHwDecoderUseTexture() {
        return hwDecoderUseTexture;
    }

    @CalledByNative
    @Keep
    public boolean isVideoHWDecode() {
        return videoHWDecode;
    }

    @CalledByNative
    @Keep
    public boolean isVideoHWEncode() {
        return videoHWEncode;
    }

    /**
     * Setters assign without validation. Writing the public field directly has the same effect, so
     * there is no single place where a bad value can be intercepted.
     */
    public void setAudio3ASubmodules(boolean audio3ASubmodules) {
        this.audio3ASubmodules = audio3ASubmodules;
    }

    public void setAudioAecType(int audioAecType) {
        this.audioAecType = audioAecType;
    }

    public void setAudioAgcType(int audioAgcType) {
        this.audioAgcType = audioAgcType;
    }

    public void setAudioApmAecNlpValue(float audioApmAecNlpValue) {
        this.audioApmAecNlpValue = audioApmAecNlpValue;
    }

    public void setAudioApmCngLevel(int audioApmCngLevel) {
        this.audioApmCngLevel = audioApmCngLevel;
    }

    public void setAudioApmSagcType(int audioApmSagcType) {
        this.audioApmSagcType = audioApmSagcType;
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

    public void setAudioFarFixedGain(float audioFarFixedGain) {
        this.audioFarFixedGain = audioFarFixedGain;
    }

    public void setAudioLayer(int audioLayer) {
        this.audioLayer = audioLayer;
    }

    public void setAudioModeType(int audioModeType) {
        this.audioModeType = audioModeType;
    }

    public void setAudioNsLevel(int audioNsLevel) {
        this.audioNsLevel = audioNsLevel;
    }

    public void setAudioNsType(int audioNsType) {
        this.audioNsType = audioNsType;
    }

    /**
     * Passing AUDIO_NO_COMPAT restores the unset default for the audio source; the same holds for
     * setAudioStreamType and setAudioModeType.
     */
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

    /**
     * Stores the handler by reference; passing null clears it, so getCameraEventsHandler then
     * returns null.
     */
    public void setCameraEventsHandler(CameraVideoCapturer.CameraEventsHandler cameraEventsHandler) {
        this.cameraEventsHandler = cameraEventsHandler;
    }

    public void setDecoderFactory(VideoDecoderFactory decoderFactory) {
        this.decoderFactory = decoderFactory;
    }

    /**
     * Stored by reference; passing null clears it for later getEglSharedContext calls.
     */
    public void setEglSharedContext(EglBase.Context eglSharedContext) {
        this.eglSharedContext = eglSharedContext;
    }

    public void setEnableH264HighProfile(boolean enableH264HighProfile) {
        this.enableH264HighProfile = enableH264HighProfile;
    }

    public void setEncoderFactory(VideoEncoderFactory encoderFactory) {
        this.encoderFactory = encoderFactory;
    }

    public void setEncryptEnabled(boolean encryptEnabled) {
        this.encryptEnabled = encryptEnabled;
    }

    public void setHwDecoderUseTexture(boolean hwDecoderUseTexture) {
        this.hwDecoderUseTexture = hwDecoderUseTexture;
    }

    /**
     * Any int is stored, including negatives. The default is 0 here and 2 on the encoder side.
     */
    public void setInitHwDecoderDropFrame(int initHwDecoderDropFrame) {

        this.initHwDecoderDropFrame = initHwDecoderDropFrame;
    }

    public void setInitHwEncoderDropFrame(int initHwEncoderDropFrame) {
        this.initHwEncoderDropFrame = initHwEncoderDropFrame;
    }

    /**
     * No range check is made on the level; the default is 3.
     */
    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public void setNoiseGateThresholdFar(int noiseGateThresholdFar) {
        this.noiseGateThresholdFar = noiseGateThresholdFar;
    }

    public void setNoiseGateThresholdNear(int noiseGateThresholdNear) {
        this.noiseGateThresholdNear = noiseGateThresholdNear;
    }

    public void setNoiseinType(int noiseinType) {
        this.noiseinType = noiseinType;
    }

    public void setPreProcessGainNear(float preProcessGainNear) {
        this.preProcessGainNear = preProcessGainNear;
    }

    /**
     * URI strings are stored without parsing, so a malformed value is not rejected here.
     */
    public void setServerURI(String serverURI) {
        this.serverURI = serverURI;
    }

    public void setStunServerPassword(String stunServerPassword) {
        this.stunServerPassword = stunServerPassword;
    }

    public void setStunServerURI(String stunServerURI) {
        this.stunServerURI = stunServerURI;
    }

    public void setStunServerUsername(String stunServerUsername) {
        this.stunServerUsername = stunServerUsername;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVideoEncoderPreset(String videoEncoderPreset) {
        this.videoEncoderPreset = videoEncoderPreset;
    }

    public void setVideoEncoderProfile(String videoEncoderProfile) {
        this.videoEncoderProfile = videoEncoderProfile;
    }

    public void setVideoHWDecode(boolean videoHWDecode) {
        this.videoHWDecode = videoHWDecode;
    }

    public void setVideoHWEncode(boolean videoHWEncode) {
        this.videoHWEncode = videoHWEncode;
    }
}
