/*
 * Defines the public engine surface as an abstract class. Its static create fetches
 * LavaRtcEngineImpl.getInstance() and returns that object only when initialize succeeds, so
 * callers drive the implementation through the abstract methods declared here. Static helpers need
 * no engine: they return fixed version and build strings, compute a SHA-1 digest through native
 * code and check Android permissions. The abstract methods cover joining and leaving a room, local
 * and remote audio and video control, renderers, observers, audio mixing tasks, capturers and
 * teardown through dispose. Most of them return an int.
 */
package com.netease.lava.api;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;

import com.netease.lava.api.model.RTCAudioFrameRequestFormat;
import com.netease.lava.api.model.RTCAudioProcessingParam;
import com.netease.lava.api.model.RTCAudioProfileParam;
import com.netease.lava.api.model.RTCCompatParam;
import com.netease.lava.api.model.RTCEngineConfig;
import com.netease.lava.api.model.RTCIceServerParam;
import com.netease.lava.api.model.RTCQosCompatParam;
import com.netease.lava.api.model.RTCRecordParam;
import com.netease.lava.api.model.RTCServerParam;
import com.netease.lava.api.model.RTCSocksProxyOptions;
import com.netease.lava.api.model.RTCVideoCompatParam;
import com.netease.lava.api.model.RTCVideoEncoderConfigure;
import com.netease.lava.base.util.SystemPermissionUtils;
import com.netease.lava.impl.LavaRtcEngineImpl;
import com.netease.lava.webrtc.CameraVideoCapturer;
import com.netease.lava.webrtc.EglBase;

import java.util.List;

public abstract class ILavaRtcEngine {
    /**
     * Passes context, config and sink to initialize on the object from getInstance(). A false
     * result yields null rather than an exception, so the return must be null-checked. On success
     * the caller gets that same object typed as ILavaRtcEngine.
     */
    public static ILavaRtcEngine create(Context context, RTCEngineConfig config, ILavaRTCEngineSink sink) {
        LavaRtcEngineImpl impl = LavaRtcEngineImpl.getInstance();
        if (!impl.initialize(context, config, sink)) {
            return null;
        } else {
            return impl;
        }
    }

    /**
     * Returns a literal fixed in the class rather than querying the native library, as does
     * versionCode.
     */
    public static String versionName() {
        return "3.8.0";
    }

    public static int versionCode() {
        return 1901;
    }

    /**
     * Hands the string to LavaRtcEngineImpl.nativeGetSha1Digest and returns its result unchanged,
     * so the hashing happens in native code.
     */
    public static String getSha1Digest(String data) {
        return LavaRtcEngineImpl.nativeGetSha1Digest(data);
    }

    /**
     * webrtcRevision and mediaServerRevision both return the same fixed literal.
     */
    public static String webrtcRevision() {
        return "rev_unknown";
    }

    public static String mediaServerRevision() {
        return "rev_unknown";
    }

    /**
     * The build getters return literals stored in the class; none of them is computed at run time.
     */
    public static String buildDate() {
        return "星期一 十二月 7 10:04:18 2020";
    }

    public static String buildType() {
        return "release";
    }

    public static String buildHost() {
        return "builder@build-host.example";
    }

    public static String buildBranch() {
        return "HEAD";
    }

    public static String buildRevision() {
        return "ddc39055";
    }

    /**
     * The abstract members from here on are implemented by LavaRtcEngineImpl, the type create
     * returns.
     */
    public abstract void dispose();

    public abstract EglBase.Context getEglSharedContext();

    public abstract int joinRoom(long uid, String appName, long optionalInfo, String josnOption, boolean autoStartAudio);

    public abstract void setAudioDeviceObserver(ILavaRTCAudioDeviceObserver deviceObserver);

    public abstract int setStatsInterval(int seconds);

    /**
     * Registers an ILavaRTCStatsObserver, whose callbacks each return an int to the native caller.
     */
    public abstract int setStatsObserver(ILavaRTCStatsObserver statsObserver);

    public abstract int setChannelProfile(int profile);

    public abstract int startAudio();

    public abstract int stopAudio();

    public abstract int muteAudio();

    public abstract int unMuteAudio();

    public abstract int startPreview(boolean mirror, int videoProfile);

    public abstract int stopPreview();

    public abstract int startVideo(RTCVideoEncoderConfigure config, boolean mirror);

    public abstract int stopVideo();

    public abstract int muteVideo();

    public abstract int unMuteVideo();

    public abstract int setLocalVideoRender(IVideoRender videoRender);

    /**
     * The remote renderer is keyed by a long videoLabel, while subscribeVideo and unsubscribeVideo
     * take their label as a String.
     */
    public abstract int setRemoteVideoRender(IVideoRender videoRender, long videoLabel);

    public abstract int muteRemoteAudio(long uid);

    public abstract int unMuteRemoteAudio(long uid);

    /**
     * Remote video mute calls identify a stream by mediaId plus sessionName, whereas the remote
     * audio mute calls take only a uid.
     */
    public abstract int muteRemoteVideo(long mediaId, String sessionName);

    public abstract int unMuteRemoteVideo(long mediaId, String sessionName);

    public abstract int subscribeVideo(long mediaId, int videoProfile, String label);

    public abstract int unsubscribeVideo(long mediaId, String label);

    public abstract int subscribeAudio(long mediaId);

    public abstract int unsubscribeAudio(long mediaId);

    public abstract RTCCompatParam convertCompatParam(String info);

    public abstract int setAudioStreamType(int type);

    public abstract int setSpeakerphoneOn(boolean enable);

    public abstract int setEarphone(boolean enable);

    public abstract int setEncrypt(boolean enabled);

    public abstract int setAudioFocusMode(int mode);

    public abstract int setAudioMode(int mode);

    public abstract int setLogStatsFrequency(int logLevel);

    public abstract void setVideoFrameFilter(IVideoFrameFilter filter);

    public abstract int setPlaybackAudioFrameParameters(RTCAudioFrameRequestFormat params);

    public abstract int setRecordingAudioFrameParameters(RTCAudioFrameRequestFormat params);

    public abstract int updateSocksProxy(RTCSocksProxyOptions options);

    public abstract int updateAudioProfile(RTCAudioProfileParam audioProfileParams);

    public abstract int setVideoCropMode(int mode);

    public abstract int setVideoPubMode(int mode);

    public abstract int setVideoColorFormat(int format);

    public abstract int setRecordSignalVolume(int micVolume);

    public abstract int setPlayoutSignalVolume(int playoutVolume);

    public abstract int clearStats();

    public abstract int switchCamera();

    public abstract int updateRelayServerURL(RTCIceServerParam iceServerParam);

    public abstract int startAudioDump(String desination, long maxFilesize);

    public abstract int stopAudioDump();

    public abstract int setNsType(int mode);

    public abstract int setAgcType(int mode);

    public abstract int setAecType(int mode, int delay, int aec_mobile_mode);

    public abstract int setAudioBlueToothSCO(boolean enable);

    public abstract CameraVideoCapturer getCamera();

    public abstract int setAudioSource(int audioSource);

    public abstract int updateServerURL(RTCServerParam serverURL);

    public abstract int localLoopBack(boolean enable);

    public abstract int setLoopBackVideoRender(IVideoRender videoRender);

    public abstract int setVideoCompatParam(RTCVideoCompatParam param);

    public abstract int setQosCompatParam(RTCQosCompatParam param);

    public abstract int setLiveStreamEnable(boolean enable);

    public abstract int setRecordParam(RTCRecordParam param);

    public abstract int setIsAudioMix(boolean flag);

    /**
     * The long result has the same type as the taskId parameter of addMixTask, removeMixTask,
     * pauseMixTask, resumeMixTask, seekMixTask and the mix volume and position getters;
     * removeMixTaskAll takes no id.
     */
    public abstract long createAudioMixTask(int source, String path, boolean useExternalMic, int playLoop, boolean aux, int oversampleEnable);

    public abstract int setAudioLevelCallbackInterval(int interval);

    public abstract int setASLModeOn(boolean on);

    public abstract int addMixTask(long taskId);

    public abstract int removeMixTask(long taskId);

    public abstract int removeMixTaskAll();

    public abstract int pauseMixTask(long taskId);

    public abstract int resumeMixTask(long taskId);

    public abstract int seekMixTask(long taskId, long ms);

    public abstract long getMixDuration(long taskId);

    public abstract long getMixCurrentTimestamp(long taskId);

    public abstract int setMixSendVolume(long taskId, int volume);

    public abstract int setMixPlayVolume(long taskId, int volume);

    public abstract int getMixSendVolume(long taskId);

    public abstract int getMixPlayVolume(long taskId);

    /**
     * Returns the capturer object; the matching destroyExternalVideoCapturer takes no argument and
     * returns nothing.
     */
    public abstract IVideoCapturer createExternalVideoCapturer();

    public abstract void destroyExternalVideoCapturer();

    public abstract boolean isSpeakerphoneOn();

    public abstract int subscribeASLAudio();

    public abstract int unsubscribeASLAudio();

    public abstract int setAudioFrameFilter(IAudioFrameFilter audioFrameFilter);

    public abstract int setAudioProcessingParam(RTCAudioProcessingParam param);

    public abstract int getAudioProcessingParam(RTCAudioProcessingParam param);

    public abstract int setPlayoutDeviceMute(boolean mute);

    public abstract int setRecordDeviceMute(boolean mute);

    public abstract int reconnect();

    public abstract int takeSnapshot(long id);

    /**
     * Takes the screen-capture Intent and a MediaProjection.Callback rather than a capturer
     * object, and returns an int, unlike createExternalVideoCapturer, which returns the capturer
     * itself.
     */
    public abstract int createScreenCastCapturer(Intent intent, MediaProjection.Callback observer);

    public abstract void destroyScreenCastCapturer();

    public abstract int leaveRoom(int mode);

    /**
     * Static, so it can be called before create; it returns whatever list
     * SystemPermissionUtils.checkPermission builds for the given context.
     */
    public static List<String> checkPermission(Context context) {
        return SystemPermissionUtils.checkPermission(context);
    }

}
