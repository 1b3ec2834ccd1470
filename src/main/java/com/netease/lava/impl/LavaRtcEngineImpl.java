/*
 * Implements the engine interface as a process-wide singleton that wraps one native engine handle
 * and forwards most calls to a native method once it has checked that the handle exists.
 * initialize prepares shared audio settings, logging, a shared EGL context and optional hardware
 * codec factories before it creates the handle. dispose tears the same pieces down in reverse
 * order, and most calls made outside that window return -100000. Video output goes through
 * per-user proxy renders kept in a map keyed by user id, with 0 for the local user and -1 for
 * loopback, so app views can be attached or swapped independently of the native stream calls. The
 * class also listens to audio device, camera and audio record and track events and relays them to
 * the sink or to the audio device observer.
 */
package com.netease.lava.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.AudioManager;
import android.media.projection.MediaProjection;
import android.util.Log;
import android.util.LongSparseArray;

import com.netease.lava.api.IAudioFrameFilter;
import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCAudioFrameObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoCapturer;
import com.netease.lava.api.IVideoFrameFilter;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.Trace;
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
import com.netease.lava.api.model.RTCVideoProfile;
import com.netease.lava.audio.AudioDeviceCompatibility;
import com.netease.lava.audio.AudioDeviceUtils;
import com.netease.lava.audio.LavaAudioDeviceManager;
import com.netease.lava.base.util.CommonUtils;
import com.netease.lava.base.util.FileUtil;
import com.netease.lava.base.util.NativeLibLoader;
import com.netease.lava.base.util.NativeVersion;
import com.netease.lava.base.util.SystemPermissionUtils;
import com.netease.lava.base.util.SystemUtils;
import com.netease.lava.video.VideoHwHelper;
import com.netease.lava.webrtc.CameraVideoCapturer;
import com.netease.lava.webrtc.DefaultVideoDecoderFactory;
import com.netease.lava.webrtc.DefaultVideoEncoderFactory;
import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.Logging;
import com.netease.lava.webrtc.SurfaceViewRenderer;
import com.netease.lava.webrtc.VideoSink;
import com.netease.lava.webrtc.voiceengine.WebRtcAudioManager;
import com.netease.lava.webrtc.voiceengine.WebRtcAudioRecord;
import com.netease.lava.webrtc.voiceengine.WebRtcAudioTrack;
import com.netease.lava.webrtc.voiceengine.WebRtcAudioUtils;

import java.io.ByteArrayOutputStream;
import java.util.Set;

/**
 * The instance receives its own device callbacks: initialize registers it as the camera events
 * handler and as the static state callback of the audio record and track classes, and joinRoom
 * hands it to the audio device manager as its event listener.
 */
public class LavaRtcEngineImpl extends ILavaRtcEngine implements LavaAudioDeviceManager.AudioManagerEvents, WebRtcAudioRecord.WebRtcAudioRecordStateCallback, WebRtcAudioTrack.WebRtcAudioTrackStateCallback, CameraVideoCapturer.CameraEventsHandler {
    public static final String TAG = "LavaRtcEngine";

    /**
     * Native engine handle, where 0 means not created or already disposed. Every native call
     * passes it and checkEngineInitialized gates on it. It is volatile, so the reset in dispose is
     * seen by reads on other threads.
     */
    public volatile long mNativeRtcEngine = 0;

    /**
     * Created in initialize, started in joinRoom, stopped in leaveRoom, and stopped and dropped in
     * releaseAudioManager. setSpeakerphoneOn and isSpeakerphoneOn call it directly, so they need a
     * prior initialize.
     */
    public LavaAudioDeviceManager mAudioDeviceManager;

    /**
     * Created lazily by whichever getEglSharedContext overload runs first. Its context is shared
     * with the native engine and the codec factories, and dispose releases it.
     */
    public EglBase mEglBase;

    /**
     * Receives volume and device-change events from the audio device manager; releaseAudioManager
     * clears it.
     */
    public ILavaRTCAudioDeviceObserver mAudioDeviceObserver;

    /**
     * Render-map key for the loopback proxy, kept apart from LOCAL_USER_ID so the local preview
     * and the loopback output can have separate target views.
     */
    public final int LOOP_BACK_ID = -1;

    /**
     * Render-map key for the local camera proxy, shared by startVideo, startPreview and
     * setLocalVideoRender.
     */
    public final int LOCAL_USER_ID = 0;

    /**
     * Set in initialize and cleared in dispose. Every callback that reaches the sink checks it for
     * null first, so events after dispose are dropped.
     */
    public ILavaRTCEngineSink mSink;

    /**
     * The current external capturer; while it is set, startVideo derives the encoder profile from
     * its quality.
     */
    public LavaExternalVideoCapturer mExternalVideoCapturer;

    /**
     * Proxy renders keyed by user id; getProxyRender creates entries lazily and the stop,
     * unsubscribe and dispose paths remove them.
     */
    public LongSparseArray<ProxyVideoRender> mRenderSparseArray = new LongSparseArray<>();

    /**
     * True only when this engine created the trace in initialize, so dispose returns the trace
     * only in that case.
     */
    public boolean mIsTraceCreated = false;

    /**
     * Holds the encoder preset and profile copied from the engine config during initialize.
     */
    public RTCVideoCompatParam videoCompatParam;

    /**
     * Audio focus mode handed to the audio device manager at each joinRoom. setAudioFocusMode
     * changes it only while the engine exists, so a new value takes effect from the next join.
     */
    public int audioFocusMode = 2;

    /**
     * Holder idiom: the JVM initializes the nested class on first access, so the single instance,
     * and the library load in its constructor, happen on the first getInstance call.
     */
    public static class SingletonHolder {
        public static LavaRtcEngineImpl instance = new LavaRtcEngineImpl();
    }

    public static LavaRtcEngineImpl getInstance() { return SingletonHolder.instance;}
    /**
     * Private, so getInstance is the only way to obtain the engine; the native library is loaded
     * once, before any native method can run.
     */
    private LavaRtcEngineImpl() {
        NativeLibLoader.loadLibrary("nertc_sdk");
    }

    /**
     *
     * for native call
     *
     */
    private native long nativeCreate(Context context, RTCEngineConfig engineConfig, ILavaRTCEngineSink rtcEngineSink);
    private native int nativeDispose(long handle);
    private native int nativeSetVideoCompatParam(long handle, RTCVideoCompatParam qosCompatParam);
    private native int nativeSetVideoPubMode(long handle, int pubMode);
    private native int nativeSetQosCompatParam(long handle, RTCQosCompatParam qosCompatParam);
    private native int nativeConvertCompatParam(long handle, RTCCompatParam rtcCompatParam, String queryParam);
    private native int nativeJoinRoom(long handle, long cid, String roomName, long uid, String userName, boolean isNotifyCenter);
    private native int nativeLeaveRoom(long handle, int reason);
    private native int nativeStartVideo(long handle, VideoSink localRender, RTCVideoEncoderConfigure profile, boolean enableMirror);
    private native int nativeStopVideo(long handle);
    private native int nativeStartPreview(long handle, VideoSink localRender, boolean enableMirror, int viewHash);
    private native int nativeStopPreview(long handle);
    private native int nativeMuteVideo(long handle);
    private native int nativeUnMuteVideo(long handle);
    private native int nativeSubscribeVideo(long handle, VideoSink remoteRender, long uid, int streamType, String streamID);
    private native int nativeUnsubscribeVideo(long handle, long uid, String streamID);
    private native int nativeMuteRemoteVideo(long handle, long uid, String streamID);
    private native int nativeUnMuteRemoteVideo(long handle, long uid, String streamID);
    private native int nativeEnableLoopback(long handle, boolean isLoopback, VideoSink localRender);
    private native int nativeSetVideoCropMode(long handle, int profile);
    private native int nativeSetVideoColorFormat(long handle, int format);
    private native int nativeStartAudio(long handle);
    private native int nativeStopAudio(long handle);
    private native int nativeMuteAudio(long handle);
    private native int nativeUnMuteAudio(long handle);
    private native int nativeSubscribeAudio(long handle, long uid);
    private native int nativeUnsubscribeAudio(long handle, long uid);
    private native int nativeMuteRemoteAudio(long handle, long uid);
    private native int nativeUnMuteRemoteAudio(long handle, long uid);
    private native int nativeSetRecordDeviceMute(long handle, boolean mute);
    private native int nativeSetPlayoutDeviceMute(long handle, boolean mute);
    private native int nativeSetAudioFrameObserver(long handle, ILavaRTCAudioFrameObserver observer);
    private native int nativeSetRecordingAudioFrameParameters(long handle, RTCAudioFrameRequestFormat format);
    private native int nativeSetPlaybackAudioFrameParameters(long handle, RTCAudioFrameRequestFormat format);
    private native int nativeUpdateAudioProfile(long handle, RTCAudioProfileParam audioProfileParam);
    private native int nativeUpdateSocksProxy(long handle, RTCSocksProxyOptions socksProxyOptions);
    private native int nativeUpdateIceServerURLs(long handle, RTCIceServerParam rtcServerParam);
    private native int nativeUpdateServerURL(long handle, RTCServerParam rtcServerParam);
    private native int nativeSetRecordParam(long handle, RTCRecordParam recordParam);
    private native int nativeStartAudioDump(long handle, String dumpPath, long maxFileSize);
    private native int nativeStopAudioDump(long handle);
    private native int nativeClearStats(long handle);
    private native int nativeReconnect(long handle);
    private native int nativeSetStatsInterval(long handle, int interval);
    private native int nativeSwitchCamera(long handle);
    private native int nativeSetEarphone(long handle, boolean isEarphoneOn);
    private native int nativeSetASLModeOn(long handle, boolean isASLModeOn);
    private native int nativeSubscribeASLAudio(long handle);
    private native int nativeUnsubscribeASLAudio(long handle);
    /**
     * Returns a plain Object that getCamera casts to CameraVideoCapturer.
     */
    private native Object nativeGetCamera(long handle);
    private native int nativeSetScreenCast(long handle, Intent intent, MediaProjection.Callback callback);
    private native int nativeSetEncrypt(long handle, boolean isOn);
    private native int nativeGetAudioProcessingParam(long handle, RTCAudioProcessingParam params);
    private native int nativeSetAudioProcessingParam(long handle, RTCAudioProcessingParam params);
    private native int nativeSetAudioSource(long handle, int audioSource);
    private native int nativeSetAudioStreamType(long handle, int streamType);
    private native int nativeSetAecType(long handle, int aecType, int audioSource, int audioStreamType);
    private native int nativeSetNsType(long handle, int nsType);
    private native int nativeSetAgcType(long handle, int agcType);
    private native int nativeSetChannelProfile(long handle, int profile);
    private native int nativeSetStatsObserver(long handle, ILavaRTCStatsObserver observer);
    private native int nativeAddAudioMixTask(long handle, long taskID);
    /**
     * Returns a task id; createAudioMixTask treats a negative value as failure.
     */
    private native long nativeCreateAudioMixTask(long handle, int type, String filepath, boolean sendEnabled,
                                                 int sendVolume, boolean playEnabled, int playVolume);
    private native int nativeRemoveAudioMixTaskAll(long handle);
    private native int nativeRemoveAudioMixTask(long handle, long taskId);
    private native long nativeGetAudioMixDuration(long handle, long taskId);
    private native long nativeGetAudioMixCurrentTimestamp(long handle, long taskId);
    private native int nativeSetIsAudioMix(long handle, boolean isAudioMix);
    private native int nativeResumeAudioMix(long handle, long taskId);
    private native int nativePauseAudioMix(long handle, long taskId);
    private native int nativeSetLogStatsFrequency(long handle, int interval);
    private native int nativeSetLiveStreamEnable(long handle, boolean liveStreamEnable);
    private native int nativeSetLoopbackVolume(long handle, long taskId, int volume);
    private native int nativeSetTransportVolume(long handle, long taskId, int volume);
    private native int nativeGetLoopbackVolume(long handle, long taskId);
    private native int nativeGetTransportVolume(long handle, long taskId);
    private native int nativeSeekAudioMix(long handle, long taskId, long seekTimeMS);
    private native int nativeSetAudioLevelCallbackInterval(long handle, int interval);
    private native int nativeSetRecordSignalVolume(long handle, int volume);
    private native int nativeSetPlayoutSignalVolume(long handle, int volume);

    /**
     * Static, so it needs no engine handle and can be called before initialize.
     */
    public native static String nativeGetSha1Digest(String filepath);

    /**
     * Returns the proxy render for uid, creating and storing one on first use. Each new proxy gets
     * a snapshot callback that turns an NV21 frame into a Bitmap and delivers it through
     * mSink.onTakeSnapShot. A new proxy has no target view, so a view attached to a proxy that was
     * later removed has to be set again.
     */
    private ProxyVideoRender getProxyRender(long uid) {
        ProxyVideoRender proxyRender = mRenderSparseArray.get(uid);
        if (proxyRender == null) {
            proxyRender = new ProxyVideoRender();
            proxyRender.setSnapShotCallback((yuvData, width, height, rotationDegree) -> {
                // Each snapshot request runs on its own new thread, so JPEG encoding and decoding
                // stay off the thread that delivered the frame.
                Thread localThread = new Thread(() -> {
                    Bitmap bitmap;
                    try {
                        // The frame is read through array(), so the buffer has to be array-backed.
                        // Passing null strides lets YuvImage compute the default NV21 row strides
                        // from the width.
                        YuvImage yuvImage = new YuvImage(yuvData.array(), ImageFormat.NV21, width, height, null);
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(yuvData.array().length);
                        // NV21 becomes a Bitmap by a round trip through JPEG at quality 100 and a
                        // decode back. A false result logs and returns without calling the sink.
                        boolean canCompress = yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, byteArrayOutputStream);
                        if (!canCompress) {
                            Trace.e(TAG, "yuvImage.compressToJpeg failed !");
                            return;
                        }
                        byte[] imageBytes = byteArrayOutputStream.toByteArray();
                        byteArrayOutputStream.close();
                        Bitmap bitmapSource = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                        // A nonzero rotation rotates the whole decoded image by a matrix. For
                        // example, a 640x360 frame with rotation 90 becomes a 360x640 bitmap,
                        // while rotation 0 passes the decoded bitmap through unchanged.
                        if (rotationDegree != 0) {
                            Matrix matrix = new Matrix();
                            matrix.setRotate(rotationDegree);
                            bitmap = Bitmap.createBitmap(bitmapSource, 0, 0, width, height, matrix, false);
                        } else {
                            bitmap = bitmapSource;
                        }
                        // The sink is read when the thread runs, not when the frame arrived, so a
                        // snapshot that completes after dispose is dropped.
                        if (mSink != null) {
                            mSink.onTakeSnapShot(uid, bitmap);
                        }
                    } catch (Exception e) {
                        // An exception while building the bitmap is logged and swallowed, so the
                        // sink gets no snapshot for that request.
                        Trace.e(TAG, "create snapshot bitmap failed: " + e.getMessage());
                    }
                });
                localThread.start();
            } );
            // Stored so that later calls for the same uid reuse this proxy, its target and its
            // snapshot flag.
            mRenderSparseArray.put(uid, proxyRender);
        }
        return proxyRender;
    }

    /**
     * Creates the proxy if needed, so a view can be attached before the native side starts sending
     * frames to it.
     */
    private void targetProxyRender(long uid, IVideoRender render) {
        ProxyVideoRender proxyRender = getProxyRender(uid);
        proxyRender.setTarget(render);
    }

    /**
     * Detaches the target view and the snapshot callback before dropping the entry; a uid with no
     * proxy is ignored.
     */
    private void removeProxyRender(long uid) {
        ProxyVideoRender proxyRender = mRenderSparseArray.get(uid);
        if (proxyRender != null) {
            proxyRender.setTarget(null);
            proxyRender.setSnapShotCallback(null);
            mRenderSparseArray.remove(uid);
        }
    }

    /**
     * Clears the target and callback of each proxy, then empties the map; dispose calls it while
     * the native handle is still valid.
     */
    private void removeAllProxyRender(){
        for (int i = 0; i < mRenderSparseArray.size(); i++) {
            ProxyVideoRender proxyRender = mRenderSparseArray.valueAt(i);
            proxyRender.setTarget(null);
            proxyRender.setSnapShotCallback(null);
        }
        mRenderSparseArray.clear();
    }

    /**
     * Shared guard for the public methods: it logs an error and returns false when the handle is
     * 0.
     */
    private boolean checkEngineInitialized() {
        if (mNativeRtcEngine == 0) {
            Trace.e(TAG, "lavaRtc engine not created");
            return false;
        }
        return true;
    }

    /**
     * Creates the log directory, starts the trace, converts the engine log level into a trace
     * filter and opens the log file. It then records that this engine owns the trace.
     */
    private void createTrace(String logPath, int level) {
        FileUtil.createFilePath(null, logPath);
        Trace.CreateTrace();
        Trace.setTraceFilter(Trace.LavaLevelToTraceLevel(level));
        Trace.setTraceFile(logPath, false);
        mIsTraceCreated = true;
    }

    /**
     * Creates the EGL base on first use, sharing with the given context. Once the base exists the
     * argument is ignored and the existing context is returned.
     */
    private EglBase.Context getEglSharedContext (EglBase.Context context) {
        if (mEglBase == null) {
            mEglBase = EglBase.create(context);
        }
        return mEglBase.getEglBaseContext();
    }

    /**
     * Installs hardware encoder and decoder factories only when the config asks for them and the
     * device reports an H.264 hardware codec; otherwise the config keeps the factories it already
     * had.
     */
    private void isNeedHardwareFactory(RTCEngineConfig engineConfig, EglBase.Context context) {
        boolean isVideoHwEncode = engineConfig.isVideoHWEncode() && VideoHwHelper.hasH264HwEncoder();
        if (isVideoHwEncode) {
            engineConfig.setEncoderFactory(new DefaultVideoEncoderFactory(context, false, engineConfig.isEnableH264HighProfile(), engineConfig.getInitHwEncoderDropFrame()));
        }
        boolean isVideoHwDecode = engineConfig.isVideoHWDecode() && VideoHwHelper.hasH264HwDecoder();
        if (isVideoHwDecode) {
            // The decoder factory gets the shared EGL context only when the config selects texture
            // output; otherwise it receives null.
            engineConfig.setDecoderFactory(new DefaultVideoDecoderFactory(engineConfig.isHwDecoderUseTexture() ? context: null, engineConfig.getInitHwDecoderDropFrame()));
        }
    }

    /**
     * Maps a capturer quality value to the index of the nearest table entry, with ties going to
     * the higher index. For 300000, the first larger entry is 921600 at index 3, and its distance
     * of 621600 loses to 69600 for index 2, so the result is 2. A value of 576000 is equally far
     * from 230400 and 921600 and gives 3. Values up to 14400 give 0, and values at or above the
     * last entry give 4.
     */
    private int findClosestProfile(int quality) {
        final int[] INT_PROFILE_MAP = {
                14400,
                57600,
                230400,
                921600,
                2457600,
        };


        // This default is reached only when no entry is larger than quality.
        int result =  INT_PROFILE_MAP.length - 1;

        for (int i = 0; i < INT_PROFILE_MAP.length; i++) {
            if (INT_PROFILE_MAP[i] > quality) {
                if (i == 0) return i;
                // The <= sends an exact midpoint to the larger entry.
                if (Math.abs(INT_PROFILE_MAP[i] - quality) <= Math.abs(INT_PROFILE_MAP[i-1] - quality))
                    return i;
                else
                    return i-1;
            }
        }

        return result;
    }

    /**
     * Copies the preset and profile from the config into a fresh videoCompatParam on each
     * initialize.
     */
    private void setVideoEncoderCompatProfile(RTCEngineConfig engineConfig) {
        videoCompatParam = new RTCVideoCompatParam();
        videoCompatParam.setPreset(engineConfig.getVideoEncoderPreset());
        videoCompatParam.setProfile(engineConfig.getVideoEncoderProfile());
    }

    // maps the encoder profile to its capture resolution, 1280x720 for anything else
    private void setResByProfile(RTCVideoEncoderConfigure configure) {
        switch (configure.getProfile()) {
            case RTCVideoProfile.kVideoProfileLow:
                configure.setWidth(320);
                configure.setHeight(180);
                break;
            case RTCVideoProfile.kVideoProfileStandard:
                configure.setWidth(640);
                configure.setHeight(360);
                break;
            case RTCVideoProfile.kVideoProfileHD720P:
                configure.setWidth(1280);
                configure.setHeight(720);
                break;
            case RTCVideoProfile.kVideoProfileHD1080p:
                configure.setWidth(1920);
                configure.setHeight(1080);
                break;
            default:
                configure.setWidth(1280);
                configure.setHeight(720);
                break;
        }
    }

    /**
     * Overrides the shared audio source, stream type and mode only for config fields not set to
     * AUDIO_NO_COMPAT, so unset fields keep their earlier values. It then applies the sample rate
     * and stereo flags; initialize runs it before nativeCreate.
     */
    private void setAudioProfile(RTCEngineConfig engineConfig) {
        if (engineConfig.getAudioSource() != RTCEngineConfig.AUDIO_NO_COMPAT) {
            AudioDeviceCompatibility.audioSource = engineConfig.getAudioSource();
        }

        if (engineConfig.getAudioStreamType() != RTCEngineConfig.AUDIO_NO_COMPAT) {
            AudioDeviceCompatibility.streamType = engineConfig.getAudioStreamType();
        }

        if (engineConfig.getAudioModeType() != RTCEngineConfig.AUDIO_NO_COMPAT) {
            AudioDeviceCompatibility.audioMode = engineConfig.getAudioModeType();
        }

        updateWebRtcAudioManager(engineConfig.getAudioEncodeSamplerate(), engineConfig.isAudioUseStereoSender(), engineConfig.isAudioUseStereoReceiver());
    }

    /**
     * Maps the sample-rate selector to Hz: 2 gives 48000, and 0, 1 or any other value gives 16000.
     * The values go into static settings, so they apply process-wide rather than per engine.
     */
    private void updateWebRtcAudioManager(int samplerate, boolean stereoSender, boolean stereoReceiver) {
        int updateSamplerate;
        switch (samplerate) {
            case 0:
                updateSamplerate = 16000;
                break;
            case 1:
                updateSamplerate = 16000;
                break;
            case 2:
                updateSamplerate = 48000;
                break;
            default:
                updateSamplerate = 16000;
                break;
        }

        WebRtcAudioUtils.setDefaultSampleRateHz(updateSamplerate);
        WebRtcAudioManager.setStereoInput(stereoSender);
        WebRtcAudioManager.setStereoOutput(stereoReceiver);
    }

    /**
     * Routes the library's Java logging into Trace. Verbose, info and sensitive messages map to
     * info, warnings to warn, errors to error and anything else to debug, with LS_INFO passed as
     * the minimum severity.
     */
    private void enableWebrtcJavaLog() {
        Logging.injectLoggable((msg, lavaSeverity, tag) -> {
            switch (lavaSeverity) {
                case LS_VERBOSE:
                case LS_INFO:
                case LS_SENSITIVE:
                    Trace.i(tag, msg);
                    break;
                case LS_WARNING:
                    Trace.w(tag, msg);
                    break;
                case LS_ERROR:
                    Trace.e(tag, msg);
                    break;
                default:
                    Trace.d(tag, msg);
                    break;
            }
        }, Logging.Severity.LS_INFO);
    }

    /**
     * Removes the logger installed by enableWebrtcJavaLog; dispose calls it near the end.
     */
    private void disableWebrtcJavaLog() {
        Logging.deleteInjectedLoggable();
    }

    /**
     * The observer is dropped first, so no device event reaches it while the manager stops.
     */
    private void releaseAudioManager() {
        mAudioDeviceObserver = null;
        if (mAudioDeviceManager != null) {
            mAudioDeviceManager.stop();
            mAudioDeviceManager = null;
        }
    }

    /**
     * Compares the native library's version code with the one built into the Java layer and throws
     * an Error on mismatch, so initialize fails before any native engine is created.
     */
    private void checkNativeLibrary() throws Error {
        long nativeVersion = versionCode();
        if (nativeVersion != NativeVersion.buildVersionCode()) {
            throw new Error("native lib version wrong!!!");
        }
        Log.d(TAG, "check nrtc_sdk.so ok");
    }

    /**
     * Clears the native audio frame observer. This needs a live handle, so dispose calls it before
     * nativeDispose.
     */
    private void releaseObservers() {
        setAudioFrameFilter(null);
    }

    /**
     * Sets up the engine in an order that matters. The library version check and the double-create
     * check come first and throw. Logging starts only when a log path is given. Shared audio
     * settings, the EGL context, the codec factories and the camera handler go into the config
     * before nativeCreate reads it, and the record and track callbacks are registered afterwards.
     * Returns true only if a nonzero handle was created.
     */
    public boolean initialize(Context context, RTCEngineConfig engineConfig, ILavaRTCEngineSink rtcEngineSink) {

        checkNativeLibrary();

        // A second initialize without dispose throws and leaves the existing engine untouched.
        if (mNativeRtcEngine != 0) {
            throw new RuntimeException("LavaEngine is created and did not released");
        }
        // Reset first, so a later dispose returns the trace only if this call creates it.
        mIsTraceCreated = false;
        // Only the application context is used and stored in GlobalRef; later permission checks
        // read it from there.
        Context applicationContext = context.getApplicationContext();

        GlobalRef.init(applicationContext);

        // Without a log path, no trace is created, and the permission check and the common-info
        // dump are skipped.
        if (engineConfig.getLogPath() != null) {

            if (engineConfig.needCreateTrace) {
                createTrace(engineConfig.getLogPath(), engineConfig.getLogLevel());
            }

            SystemUtils.checkSelfPermission(applicationContext);

            CommonUtils.printCommonInfo();

            Trace.i(TAG, "lavaRtc engine create");
        }

        setAudioProfile(engineConfig);
        setVideoEncoderCompatProfile(engineConfig);
        enableWebrtcJavaLog();

        // The shared context replaces the config's own, so the engine and the codec factories
        // below all use the same one.
        EglBase.Context sharedContext = getEglSharedContext(engineConfig.getEglSharedContext());
        engineConfig.setEglSharedContext(sharedContext);

        isNeedHardwareFactory(engineConfig, sharedContext);

        // Camera open, first-frame, freeze, close and error events come back to the handlers at
        // the end of this class.
        engineConfig.setCameraEventsHandler(this);

        // Created here but started only in joinRoom.
        mAudioDeviceManager = LavaAudioDeviceManager.create(applicationContext);

        // The sink is stored before nativeCreate, so any Java callback that runs during creation
        // already finds it.
        mSink = rtcEngineSink;
        mNativeRtcEngine = nativeCreate(applicationContext, engineConfig, rtcEngineSink);

        // Registered on the static record and track classes, so the latest initialized engine
        // receives their state events.
        WebRtcAudioTrack.setStateCallback(this);
        WebRtcAudioRecord.setStateCallback(this);

        return mNativeRtcEngine != 0;
    }

    /**
     * Tears down in reverse order. Java-side listeners, the audio observer and the proxy renders
     * go first while the handle is still valid, followed by the native engine, the EGL base, the
     * sink and logging. Each step checks for null or zero first, so a second call does not touch
     * the native engine again.
     */
    @Override
    public void dispose() {

        // The external capturer reference is dropped here without calling release.
        mExternalVideoCapturer = null;

        releaseAudioManager();
        // This must run before nativeDispose, because setAudioFrameFilter returns early once the
        // handle is 0.
        releaseObservers();
        removeAllProxyRender();

        if(mNativeRtcEngine != 0){
            nativeDispose(mNativeRtcEngine);
            mNativeRtcEngine = 0;
        }

        // Released after the native engine, which was created with this context.
        if (mEglBase != null) {
            mEglBase.release();
            mEglBase = null;
        }

        mSink = null;

        disableWebrtcJavaLog();

        Trace.i(TAG, "lavaRtc engine dispose");
        // Only a trace this engine created is returned; a trace set up elsewhere is left running.
        if (mIsTraceCreated) {
            Trace.ReturnTrace();
        }
        mIsTraceCreated = false;
    }

    /**
     * Like most setters below, it logs, forwards to native when the handle exists, and otherwise
     * returns -100000.
     */
    @Override
    public int setVideoCompatParam(RTCVideoCompatParam compatParam) {
        Trace.i(TAG, "setVideoCompatParam profile: " + compatParam.getProfile() + " preset: " +compatParam.getPreset());
        if (checkEngineInitialized()) {
            return nativeSetVideoCompatParam(mNativeRtcEngine, compatParam);
        }
        return -100000;
    }

    @Override
    public int setVideoPubMode(int videoPubMode) {
        Trace.i(TAG, "setVideoPubMode : " + videoPubMode);
        if (checkEngineInitialized()) {
            return nativeSetVideoPubMode(mNativeRtcEngine, videoPubMode);
        }
        return -100000;
    }

    @Override
    public int setQosCompatParam(RTCQosCompatParam qosCompatParam) {
        if (checkEngineInitialized()) {
            return nativeSetQosCompatParam(mNativeRtcEngine, qosCompatParam);
        }
        return -100000;
    }

    /**
     * Fills a fresh RTCCompatParam from the query string. It returns null when native reports a
     * nonzero code or when no engine exists.
     */
    @Override
    public RTCCompatParam convertCompatParam(String queryParam) {
        Trace.i(TAG, "convertCompatParam: " + queryParam);
        if (checkEngineInitialized()) {
            RTCCompatParam compatParam = new RTCCompatParam();
            int result = nativeConvertCompatParam(mNativeRtcEngine, compatParam, queryParam);
            return result == 0 ? compatParam : null;
        }
        return null;
    }

    /**
     * Joins through native first, then starts the audio device manager with the current audio
     * focus mode. The manager is started whatever the join result, but only when the engine
     * exists.
     */
    @Override
    public int joinRoom(long cid, String roomName, long uid, String userName, boolean isNotifyCenter) {
        Trace.i(TAG, "joinRoom " +
                " roomId: " + cid +
                " roomName: " + roomName +
                " userID: " + uid +
                " userName: " + userName +
                " p2pMode: " + isNotifyCenter);

        // -100000 is this class's return value for calls made without a native engine.
        int result=  -100000;
        if (checkEngineInitialized()) {
            result = nativeJoinRoom(mNativeRtcEngine, cid, roomName, uid, userName, isNotifyCenter);

            if (mAudioDeviceManager != null) {
                // start audio device manager.
                mAudioDeviceManager.start(0, false,this, audioFocusMode);
            }
        }
        return result;
    }

    /**
     * Stops the audio device manager even when no engine exists, before the native leave.
     */
    @Override
    public int leaveRoom(int reason) {
        Trace.i(TAG, "leaveRoom reason: " + reason);

        // stop audio device manager.
        if (mAudioDeviceManager != null) {
            mAudioDeviceManager.stop();
        }

        int result = -100000;
        if (checkEngineInitialized()) {
            result = nativeLeaveRoom(mNativeRtcEngine, reason);
        }
        return result;
    }

    /**
     * The resolution is set from the profile before logging, and again after an external capturer
     * may have replaced the profile, so native gets a width and height that match the final
     * profile. Returns -11 without camera permission.
     */
    @Override
    public int startVideo(RTCVideoEncoderConfigure configure, boolean enableMirror) {
        setResByProfile(configure);

        Trace.i(TAG, "startVideo configure: " + configure + " frontCamera: " + enableMirror);
        if (checkEngineInitialized()) {

            if (!SystemPermissionUtils.checkCameraPermission(GlobalRef.applicationContext)) {
                Trace.e(TAG, "no camera permission!");
                return -11;
            }

            if (mExternalVideoCapturer != null) {
                // With an external capturer, the profile becomes the findClosestProfile index for
                // its quality. A quality of 300000, for example, yields 2, which setResByProfile
                // then maps like any other profile value.
                configure.setProfile(findClosestProfile(mExternalVideoCapturer.getQuality()));
            }

            // Frames go to the local proxy, key 0, which forwards them to whatever view
            // setLocalVideoRender attached.
            ProxyVideoRender videoRender = getProxyRender(LOCAL_USER_ID);
            setResByProfile(configure);
            int result = nativeStartVideo(mNativeRtcEngine,
                    videoRender,
                    configure,
                    enableMirror);

            return result;
        }
        return -100000;
    }

    /**
     * Removing the local proxy also drops its view and any pending snapshot, so
     * setLocalVideoRender must be called again before local video shows on the next start.
     */
    @Override
    public int stopVideo() {
        Trace.i(TAG, "stopVideo ");
        if (checkEngineInitialized()) {
            int result = nativeStopVideo(mNativeRtcEngine);
            removeProxyRender(LOCAL_USER_ID);
            return result;
        }

        return -100000;
    }
    /**
     * Uses the same local proxy as startVideo and passes viewHash through unchanged; it returns
     * -11 without camera permission.
     */
    @Override
    public int startPreview(boolean enableMirror, int viewHash) {
        Trace.i(TAG, "startPreview frontCamera: " + enableMirror + " videoProfile: " + viewHash);
        if (checkEngineInitialized()) {

            if (!SystemPermissionUtils.checkCameraPermission(GlobalRef.applicationContext)) {
                Trace.e(TAG, "no camera permission!");
                return -11;
            }

            ProxyVideoRender videoRender = getProxyRender(LOCAL_USER_ID);
            return nativeStartPreview(mNativeRtcEngine, videoRender, enableMirror, viewHash);
        }
        return -100000;
    }

    /**
     * Like stopVideo, it removes the local proxy together with its view.
     */
    @Override
    public int stopPreview() {
        Trace.i(TAG, "stopPreview ");
        if (checkEngineInitialized()) {
            int result = nativeStopPreview(mNativeRtcEngine);
            removeProxyRender(LOCAL_USER_ID);
            return result;
        }
        return -100000;
    }

    /**
     * Returns -11 without record-audio permission; the permission is checked only when the engine
     * exists.
     */
    @Override
    public int startAudio() {
        Trace.i(TAG, "startAudio ");
        if (checkEngineInitialized()) {

            if (!SystemPermissionUtils.checkAudioPermission(GlobalRef.applicationContext)) {
                Trace.e(TAG, "no audio permission!");
                return -11;
            }

            return nativeStartAudio(mNativeRtcEngine);
        }
        return -100000;
    }

    @Override
    public int stopAudio() {
        Trace.i(TAG, "stopAudio ");
        if (checkEngineInitialized()) {
            return nativeStopAudio(mNativeRtcEngine);
        }
        return -100000;
    }

    @Override
    public int muteVideo() {
        Trace.i(TAG, "muteVideo ");
        if (checkEngineInitialized()) {
            return nativeMuteVideo(mNativeRtcEngine);
        }
        return -100000;
    }

    @Override
    public int unMuteVideo() {
        Trace.i(TAG, "unMuteVideo ");
        if (checkEngineInitialized()) {
            return nativeUnMuteVideo(mNativeRtcEngine);
        }
        return -100000;
    }

    /**
     * Creates or reuses the proxy for uid, so a view set earlier with setRemoteVideoRender
     * receives the stream.
     */
    @Override
    public int subscribeVideo(long uid, int videoProfile, String sourceId) {

        Trace.i(TAG, "subscribeVideo userId: " + uid + " videoProfile: " + videoProfile + " sourceId: " + sourceId);
        if (checkEngineInitialized()) {
            ProxyVideoRender remoteRender = getProxyRender(uid);
            return nativeSubscribeVideo(mNativeRtcEngine, remoteRender, uid, videoProfile, sourceId);
        }
        return -100000;
    }

    /**
     * The proxy for uid is removed after the native call, whatever its result, so the view is
     * always detached when the engine exists.
     */
    @Override
    public int unsubscribeVideo(long uid, String sourceId) {
        Trace.i(TAG, "unsubscribeVideo userId: " + uid + " sourceId: " + sourceId);
        if (checkEngineInitialized()) {
            int result = nativeUnsubscribeVideo(mNativeRtcEngine, uid, sourceId);
            removeProxyRender(uid);
            return result;
        }
        return -100000;
    }

    @Override
    public int muteRemoteVideo(long uid, String sourceId) {
        Trace.i(TAG, "muteRemoteVideo: " + uid + " sourceId: " + sourceId);
        if (checkEngineInitialized()) {
            return nativeMuteRemoteVideo(mNativeRtcEngine, uid, sourceId);
        }
        return -100000;
    }

    @Override
    public int unMuteRemoteVideo(long uid, String sourceId) {
        Trace.i(TAG, "unMuteRemoteVideo: " + uid + " sourceId: " + sourceId);
        if (checkEngineInitialized()) {
            return nativeUnMuteRemoteVideo(mNativeRtcEngine, uid, sourceId);
        }
        return -100000;
    }

    @Override
    public int muteAudio() {
        Trace.i(TAG, "muteAudio ");
        if (checkEngineInitialized()) {
            return nativeMuteAudio(mNativeRtcEngine);
        }
        return -100000;
    }

    @Override
    public int unMuteAudio() {
        Trace.i(TAG, "unMuteAudio ");
        if (checkEngineInitialized()) {
            return nativeUnMuteAudio(mNativeRtcEngine);
        }
        return -100000;
    }

    @Override
    public int subscribeAudio(long uid) {
        Trace.i(TAG, "subscribeAudio userId: " + uid);
        if (checkEngineInitialized()) {
            return nativeSubscribeAudio(mNativeRtcEngine, uid);
        }
        return -100000;
    }

    @Override
    public int unsubscribeAudio(long uid) {
        Trace.i(TAG, "unsubscribeAudio userId: " + uid);
        if (checkEngineInitialized()) {
            return nativeUnsubscribeAudio(mNativeRtcEngine, uid);
        }
        return -100000;
    }

    @Override
    public int muteRemoteAudio(long uid) {
        Trace.i(TAG, "muteRemoteAudio: " + uid);
        if (checkEngineInitialized()) {
            return nativeMuteRemoteAudio(mNativeRtcEngine, uid);
        }
        return -100000;
    }

    @Override
    public int unMuteRemoteAudio(long uid) {
        Trace.i(TAG, "unMuteRemoteAudio: " + uid);
        if (checkEngineInitialized()) {
            return nativeUnMuteRemoteAudio(mNativeRtcEngine, uid);
        }
        return -100000;
    }

    /**
     * A non-null filter is wrapped in an adapter before it goes to native; null clears the
     * observer.
     */
    @Override
    public int setAudioFrameFilter(IAudioFrameFilter audioFrameFilter) {
        Trace.i(TAG, "setAudioFrameFilter: "+ audioFrameFilter);
        if (checkEngineInitialized()) {
            return nativeSetAudioFrameObserver(mNativeRtcEngine, audioFrameFilter == null ? null : new LavaAudioFrameFilterAdapter(audioFrameFilter));
        }
        return -100000;
    }

    /**
     * Stored statically on the capturer observer, so it applies without an engine and is not
     * cleared by dispose.
     */
    @Override
    public void setVideoFrameFilter(IVideoFrameFilter videoFrameFilter) {
        Trace.i(TAG, "setVideoFrameFilter: "+ videoFrameFilter);
        LavaNativeCapturerObserver.setFilter(videoFrameFilter);
    }

    /**
     * Can be set before initialize; releaseAudioManager in dispose clears it.
     */
    @Override
    public void setAudioDeviceObserver(ILavaRTCAudioDeviceObserver audioDeviceObserver) {
        mAudioDeviceObserver = audioDeviceObserver;
    }


    /**
     * Updates the Java-side sample rate and stereo flags before the native profile, so both layers
     * receive the same values.
     */
    @Override
    public int updateAudioProfile(RTCAudioProfileParam rtcAudioProfileParam) {
        Trace.i(TAG, "updateAudioProfile : " + rtcAudioProfileParam);
        if (checkEngineInitialized()) {
            updateWebRtcAudioManager(rtcAudioProfileParam.getAudioSamplerate(),
                    rtcAudioProfileParam.isAudioUseStereoSender(),
                    rtcAudioProfileParam.isAudioUseStereoReceiver());
            return nativeUpdateAudioProfile(mNativeRtcEngine, rtcAudioProfileParam);
        }

        return -100000;
    }

    @Override
    public int updateServerURL(RTCServerParam serverParam) {
        Trace.i(TAG, "updateServerURL: " + serverParam);
        if (checkEngineInitialized()) {
            return nativeUpdateServerURL(mNativeRtcEngine, serverParam);
        }
        return -100000;
    }

    @Override
    public int updateRelayServerURL(RTCIceServerParam iceServerParam) {
        Trace.i(TAG, "updateRelayServerURL: " + iceServerParam);
        if (checkEngineInitialized()) {
            return nativeUpdateIceServerURLs(mNativeRtcEngine, iceServerParam);
        }
        return -100000;
    }

    @Override
    public int updateSocksProxy(RTCSocksProxyOptions proxyOptions) {
        Trace.i(TAG, "updateSocksProxy: " + proxyOptions);
        if (checkEngineInitialized()) {
            return nativeUpdateSocksProxy(mNativeRtcEngine, proxyOptions);
        }
        return -100000;
    }

    /**
     * Loopback output goes to the proxy with key -1, whose view is set by setLoopBackVideoRender.
     */
    @Override
    public int localLoopBack(boolean isLoopBack) {
        Trace.i(TAG, "localLoopBack enable: " + isLoopBack);
        if (checkEngineInitialized()) {
            ProxyVideoRender remoteRender = getProxyRender(LOOP_BACK_ID);
            return nativeEnableLoopback(mNativeRtcEngine, isLoopBack, remoteRender);
        }
        return -100000;
    }

    /**
     * Attaches the view to the local proxy and creates the proxy if needed, so it works before or
     * after startPreview. SurfaceViewRenderer views are also tagged with user id 0.
     */
    @Override
    public int setLocalVideoRender(IVideoRender localRender) {
        Trace.i(TAG, "setLocalVideoRender:  " + localRender);
        if (checkEngineInitialized()) {
            targetProxyRender(LOCAL_USER_ID, localRender);
            if (localRender instanceof SurfaceViewRenderer) {
                ((SurfaceViewRenderer) localRender).setUserId(LOCAL_USER_ID);
            }
            return 0;
        }
        return -100000;
    }

    @Override
    public int setLoopBackVideoRender(IVideoRender remoteRender) {
        Trace.i(TAG, "setLoopBackVideoRender:  " + remoteRender);
        if (checkEngineInitialized()) {
            targetProxyRender(LOOP_BACK_ID, remoteRender);
            return 0;
        }
        return -100000;
    }

    /**
     * Same as setLocalVideoRender but keyed by the remote uid; a later subscribeVideo for that uid
     * reuses this proxy.
     */
    @Override
    public int setRemoteVideoRender(IVideoRender remoteRender, long uid) {
        Trace.i(TAG, "setRemoteVideoRender uid: " + uid + "  render: " + remoteRender);
        if (checkEngineInitialized()) {
            targetProxyRender(uid, remoteRender);
            if (remoteRender instanceof SurfaceViewRenderer) {
                ((SurfaceViewRenderer) remoteRender).setUserId(uid);
            }
            return 0;
        }
        return -100000;
    }

    /**
     * Needs no engine check, only a proxy for userId, which preview, video, subscribe or a render
     * setter creates. It raises the proxy's snapshot flag and returns 0; the bitmap arrives later
     * through the sink's onTakeSnapShot. Returns -1 when no proxy exists.
     */
    @Override
    public int takeSnapshot(long userId) {
        ProxyVideoRender videoRender = mRenderSparseArray.get(userId);
        if (videoRender != null) {
            Trace.i(TAG, "takeSnapshot: " + userId);
            videoRender.isSnapShot = true;
            return 0;
        }
        Trace.w(TAG, "takeSnapshot: " + userId + " failed, not startPreview or startVideo");
        return -1;
    }

    @Override
    public int setVideoColorFormat(int videoFormat) {
        Trace.i(TAG, "setVideoColorFormat: " + videoFormat);
        if (checkEngineInitialized()) {
            return nativeSetVideoColorFormat(mNativeRtcEngine, videoFormat);
        }
        return -100000;
    }

    @Override
    public int setVideoCropMode(int cropMode) {
        Trace.i(TAG, "setVideoCropMode: " + cropMode);
        if (checkEngineInitialized()) {
            return nativeSetVideoCropMode(mNativeRtcEngine, cropMode);
        }
        return -100000;
    }

    /**
     * Returns null without an engine. Otherwise it releases any previous capturer before creating
     * one bound to the current handle.
     */
    @Override
    public IVideoCapturer createExternalVideoCapturer() {
        Trace.i(TAG, "createExternalVideoCapturer");
        if (!checkEngineInitialized()) {
            return null;
        }

        destroyExternalVideoCapturer();

        mExternalVideoCapturer = new LavaExternalVideoCapturer(mNativeRtcEngine);
        return mExternalVideoCapturer;
    }

    @Override
    public void destroyExternalVideoCapturer() {
        if (mExternalVideoCapturer != null) {
            Trace.i(TAG, "destroyExternalVideoCapturer");
            mExternalVideoCapturer.release();
            mExternalVideoCapturer = null;
        }
    }

    /**
     * Casts the native camera object; returns null without an engine.
     */
    @Override
    public CameraVideoCapturer getCamera() {
        if (checkEngineInitialized()) {
            return (CameraVideoCapturer) nativeGetCamera(mNativeRtcEngine);
        }
        return null;
    }

    /**
     * Creates the EGL base without a shared context if none exists yet. A later initialize then
     * reuses that base and ignores the context in its config.
     */
    @Override
    public EglBase.Context getEglSharedContext() {
        if (mEglBase == null) {
            mEglBase = EglBase.create();
        }
        return mEglBase.getEglBaseContext();
    }

    /**
     * Needs mAudioDeviceManager, which initialize creates. Outside in-communication mode, turning
     * the speaker on reapplies the configured mode and stream type, while turning it off switches
     * to in-communication mode and the voice-call stream. Always returns 0.
     */
    @Override
    public int setSpeakerphoneOn(boolean on) {
        // set audio mode and stream type if user set.
        int audioMode = AudioDeviceCompatibility.audioMode;
        // These shared values come from the engine config or from setAudioProcessingParam.
        int streamType = AudioDeviceCompatibility.streamType;

        // only adjust mode and stream type when audio mode is not MODE_IN_COMMUNICATION.
        if (audioMode != AudioManager.MODE_IN_COMMUNICATION) {

            // setSpeakerphoneOn(true) enable speaker phone
            if (on) {
                mAudioDeviceManager.setMode(audioMode);
                Trace.w(TAG, "setSpeakerphoneOn true but audio mode is not MODE_IN_COMMUNICATION so reset audio mode to " + AudioDeviceUtils.audioModeToString(audioMode) +" streamType to "+ streamType);
                setAudioStreamType(streamType);
            } else {
                mAudioDeviceManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                Trace.w(TAG, "setSpeakerphoneOn false but audio mode is not MODE_IN_COMMUNICATION so change audio mode to MODE_IN_COMMUNICATION streamType to STREAM_VOICE_CALL");
                // The stream type is changed only when the configured type differs from the
                // voice-call stream.
                if (streamType != AudioManager.STREAM_VOICE_CALL) {
                    setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                }
            }
        }

        // 0: speaker phone, 2: earpiece
        mAudioDeviceManager.setDefaultAudioDevice(on ? 0 : 2);
        return 0;
    }

    /**
     * Reads the manager's current selection, so it reflects the selected device rather than the
     * last argument passed to setSpeakerphoneOn.
     */
    @Override
    public boolean isSpeakerphoneOn() {
        int audioDevice = mAudioDeviceManager.getSelectedAudioDevice();
        return audioDevice == 0;
    }

    /**
     * Forwarded only while the manager exists; always returns 0.
     */
    @Override
    public int setAudioBlueToothSCO(boolean blueToothSCO) {
        Trace.i(TAG, "setAudioBlueToothSCO blueToothSCO:  " + blueToothSCO);
        if (mAudioDeviceManager != null) {
            mAudioDeviceManager.setAudioBlueToothSCO(blueToothSCO);
        }
        return 0;
    }

    /**
     * Stored only while the engine exists and applied at the next joinRoom; always returns 0.
     */
    @Override
    public int setAudioFocusMode(int audioFocusMode) {
        Trace.i(TAG, "setAudioFocusMode: " + audioFocusMode);

        if (checkEngineInitialized()) {
            this.audioFocusMode = audioFocusMode;
        }

        return 0;
    }

    /**
     * Changes the audio mode immediately through the manager if it exists; always returns 0.
     */
    @Override
    public int setAudioMode(int mode) {
        Trace.i(TAG, "setAudioMode: " + mode);
        if (mAudioDeviceManager != null) {
            mAudioDeviceManager.setMode(mode);
        }
        return 0;
    }

    /**
     * Hands the projection intent and callback to native; destroyScreenCastCapturer passes nulls
     * through the same call.
     */
    @Override
    public int createScreenCastCapturer(Intent intent, MediaProjection.Callback callback) {
        Trace.i(TAG, "createScreenCastCapturer Intent: " + intent);
        if (checkEngineInitialized()) {
            return nativeSetScreenCast(mNativeRtcEngine, intent, callback);
        }
        return -100000;
    }

    @Override
    public void destroyScreenCastCapturer() {
        Trace.i(TAG, "destroyScreenCastCapturer ");
        if (checkEngineInitialized()) {
            nativeSetScreenCast(mNativeRtcEngine, null, null);
        }
    }

    @Override
    public int setASLModeOn(boolean isASLMode) {
        Trace.i(TAG, "setASLModeOn: " + isASLMode);
        if (checkEngineInitialized()) {
            return nativeSetASLModeOn(mNativeRtcEngine, isASLMode);
        }
        return -100000;
    }

    @Override
    public int subscribeASLAudio() {
        Trace.i(TAG, "subscribeASLAudio");
        if (checkEngineInitialized()) {
            return nativeSubscribeASLAudio(mNativeRtcEngine);
        }
        return -100000;
    }

    @Override
    public int unsubscribeASLAudio() {
        Trace.i(TAG, "unsubscribeASLAudio");
        if (checkEngineInitialized()) {
            return nativeUnsubscribeASLAudio(mNativeRtcEngine);
        }
        return -100000;
    }

    @Override
    public int setRecordDeviceMute(boolean isRecordDeviceMute) {
        Trace.i(TAG, "setRecordDeviceMute: " + isRecordDeviceMute);
        if (checkEngineInitialized()) {
            return nativeSetRecordDeviceMute(mNativeRtcEngine, isRecordDeviceMute);
        }
        return -100000;
    }

    @Override
    public int setPlayoutDeviceMute(boolean isPlayoutDeviceMute) {
        Trace.i(TAG, "setPlayoutDeviceMute: " + isPlayoutDeviceMute);
        if (checkEngineInitialized()) {
            return nativeSetPlayoutDeviceMute(mNativeRtcEngine, isPlayoutDeviceMute);
        }
        return -100000;
    }

    @Override
    public int setRecordingAudioFrameParameters(RTCAudioFrameRequestFormat parameters) {
        Trace.i(TAG, "setRecordingAudioFrameParameters: " + parameters);
        if (checkEngineInitialized()) {
            return nativeSetRecordingAudioFrameParameters(mNativeRtcEngine, parameters);
        }
        return -100000;
    }

    @Override
    public int setPlaybackAudioFrameParameters(RTCAudioFrameRequestFormat parameters) {
        Trace.i(TAG, "setPlaybackAudioFrameParameters: " + parameters);
        if (checkEngineInitialized()) {
            return nativeSetPlaybackAudioFrameParameters(mNativeRtcEngine, parameters);
        }
        return -100000;
    }

    @Override
    public int setEncrypt(boolean isOn) {
        Trace.i(TAG, "setEncrypt: " + isOn);
        if (checkEngineInitialized()) {
            return nativeSetEncrypt(mNativeRtcEngine, isOn);
        }
        return -100000;
    }

    @Override
    public int getAudioProcessingParam(RTCAudioProcessingParam params) {
        Trace.i(TAG, "getAudioProcessingParam: " + params);
        if (checkEngineInitialized()) {
            return nativeGetAudioProcessingParam(mNativeRtcEngine, params);
        }
        return -100000;
    }

    /**
     * Also writes the source, stream type and mode into the shared compatibility settings that
     * setSpeakerphoneOn reads, before the native update.
     */
    @Override
    public int setAudioProcessingParam(RTCAudioProcessingParam params) {
        Trace.i(TAG, "setAudioProcessingParam: " + params);
        if (checkEngineInitialized()) {

            AudioDeviceCompatibility.audioSource = params.getAudioSource();
            AudioDeviceCompatibility.streamType = params.getAudioStreamType();
            AudioDeviceCompatibility.audioMode = params.getAudioMode();

            return nativeSetAudioProcessingParam(mNativeRtcEngine, params);
        }
        return -100000;
    }

    @Override
    public int setAudioSource(int audioSource) {
        Trace.i(TAG, "setAudioSource: " + audioSource);
        if (checkEngineInitialized()) {
            return nativeSetAudioSource(mNativeRtcEngine, audioSource);
        }
        return -100000;
    }

    /**
     * setSpeakerphoneOn also calls this and ignores its result.
     */
    @Override
    public int setAudioStreamType(int streamType) {
        Trace.i(TAG, "setAudioStreamType: " + streamType);
        if (checkEngineInitialized()) {
            return nativeSetAudioStreamType(mNativeRtcEngine, streamType);
        }
        return -100000;
    }

    @Override
    public int setAecType(int type, int audioSource, int audioStreamType) {
        Trace.i(TAG, "setAecType: " + type + " audioSource: " + audioSource + " audioStreamType: " + audioStreamType);
        if (checkEngineInitialized()) {
            return nativeSetAecType(mNativeRtcEngine, type, audioSource, audioStreamType);
        }
        return -100000;
    }

    @Override
    public int setNsType(int type) {
        Trace.i(TAG, "setNsType: " + type);
        if (checkEngineInitialized()) {
            return nativeSetNsType(mNativeRtcEngine, type);
        }
        return -100000;
    }

    @Override
    public int setAgcType(int type) {
        Trace.i(TAG, "setAgcType: " + type);
        if (checkEngineInitialized()) {
            return nativeSetAgcType(mNativeRtcEngine, type);
        }
        return -100000;
    }

    @Override
    public int reconnect() {
        Trace.i(TAG, "reconnect");
        if (checkEngineInitialized()) {
            return nativeReconnect(mNativeRtcEngine);
        }
        return -100000;
    }

    @Override
    public int setChannelProfile(int profile) {
        Trace.i(TAG, "setChannelProfile : " + profile);
        if (checkEngineInitialized()) {
            return nativeSetChannelProfile(mNativeRtcEngine, profile);
        }
        return -100000;
    }

    @Override
    public int setRecordParam(RTCRecordParam recordParam) {
        Trace.i(TAG, "setRecordParam: " + recordParam);
        if (checkEngineInitialized()) {
            return nativeSetRecordParam(mNativeRtcEngine, recordParam);
        }
        return -100000;
    }

    @Override
    public int startAudioDump(String dumpDirPath, long maxFileSize) {
        Trace.i(TAG, "startAudioDump " + " filepath: " + dumpDirPath + " maxFileSize: " + maxFileSize);
        if (checkEngineInitialized()) {
            return nativeStartAudioDump(mNativeRtcEngine, dumpDirPath, maxFileSize);
        }
        return -100000;
    }

    @Override
    public int stopAudioDump() {
        Trace.i(TAG, "stopAudioDump  ");
        if (checkEngineInitialized()) {
            return nativeStopAudioDump(mNativeRtcEngine);
        }
        return -100000;
    }

    @Override
    public int setStatsObserver(ILavaRTCStatsObserver rtcStatsObserver) {
        Trace.i(TAG, "setStatsObserver:  " + rtcStatsObserver);
        if (checkEngineInitialized()) {
            return nativeSetStatsObserver(mNativeRtcEngine, rtcStatsObserver);
        }
        return -100000;
    }

    @Override
    public int setStatsInterval(int intervalMs) {
        Trace.i(TAG, "setStatsInterval: " + intervalMs);
        if (checkEngineInitialized()) {
            return nativeSetStatsInterval(mNativeRtcEngine, intervalMs);
        }
        return -100000;
    }

    @Override
    public int setLogStatsFrequency(int frequency) {
        Trace.i(TAG, "setLogStatsFrequency: " + frequency);
        if (checkEngineInitialized()) {
            return nativeSetLogStatsFrequency(mNativeRtcEngine, frequency);
        }
        return -100000;
    }

    @Override
    public int clearStats() {
        if (checkEngineInitialized()) {
            return nativeClearStats(mNativeRtcEngine);
        }
        return -100000;
    }

    @Override
    public int switchCamera() {
        Trace.i(TAG, "switchCamera ");
        if (checkEngineInitialized()) {
            return nativeSwitchCamera(mNativeRtcEngine);
        }
        return -100000;
    }

    @Override
    public int setEarphone(boolean isEarphoneOn) {
        Trace.i(TAG, "setEarphone: " + isEarphoneOn);
        if (checkEngineInitialized()) {
            return nativeSetEarphone(mNativeRtcEngine, isEarphoneOn);
        }
        return -100000;
    }

    /**
     * Returns the native task id; a negative id is logged as an error. Without an engine it
     * returns -100000.
     */
    @Override
    public long createAudioMixTask(int type, String filePath, boolean isSendEnabled, int sendVolume, boolean isPlayEnabled, int playVolume) {
        Trace.i(TAG, "createAudioMixTask " +
                "type: " + type +
                " path: " + filePath +
                " send: " + isSendEnabled +
                " sendVolume: " + sendVolume +
                " play: " + isPlayEnabled +
                " playVolume: " + playVolume);
        if (checkEngineInitialized()) {
            long taskID = nativeCreateAudioMixTask(mNativeRtcEngine, type, filePath, isSendEnabled, sendVolume, isPlayEnabled, playVolume);
            if (taskID >= 0) {
                Trace.i(TAG, "createAudioMixTask success taskId: " + taskID);
            } else {
                Trace.e(TAG, "createAudioMixTask failed: " + taskID);
            }
            return taskID;
        }
        return -100000;
    }

    @Override
    public int addMixTask(long taskID) {
        Trace.i(TAG, "addMixTask " + "taskId: " + taskID);
        if (checkEngineInitialized()) {
            return nativeAddAudioMixTask(mNativeRtcEngine, taskID);
        }
        return -100000;
    }

    @Override
    public int removeMixTaskAll() {
        Trace.i(TAG, "removeMixTaskAll");
        if (checkEngineInitialized()) {
            return nativeRemoveAudioMixTaskAll(mNativeRtcEngine);
        }
        return -100000;
    }

    @Override
    public int removeMixTask(long taskId) {
        Trace.i(TAG, "removeMixTask " + "taskId: " + taskId);
        if (checkEngineInitialized()) {
            return nativeRemoveAudioMixTask(mNativeRtcEngine, taskId);
        }
        return -100000;
    }

    /**
     * Both mix-time getters return -100000 as a long when no engine exists.
     */
    @Override
    public long getMixDuration(long taskId) {
        if (checkEngineInitialized()) {
            return nativeGetAudioMixDuration(mNativeRtcEngine, taskId);
        }
        return -100000;
    }

    @Override
    public long getMixCurrentTimestamp(long taskId) {
        if (checkEngineInitialized()) {
            return nativeGetAudioMixCurrentTimestamp(mNativeRtcEngine, taskId);
        }
        return -100000;
    }

    @Override
    public int setIsAudioMix(boolean isAudioMix) {
        Trace.i(TAG, "setIsAudioMix: " + isAudioMix);
        if (checkEngineInitialized()) {
            return nativeSetIsAudioMix(mNativeRtcEngine, isAudioMix);
        }
        return -100000;
    }

    @Override
    public int resumeMixTask(long taskId) {
        Trace.i(TAG, "resumeMixTask taskId: " + taskId);
        if (checkEngineInitialized()) {
            return nativeResumeAudioMix(mNativeRtcEngine, taskId);
        }
        return -100000;
    }

    @Override
    public int pauseMixTask(long taskId) {
        Trace.i(TAG, "pauseMixTask taskId: " + taskId);
        if (checkEngineInitialized()) {
            return nativePauseAudioMix(mNativeRtcEngine, taskId);
        }
        return -100000;
    }

    @Override
    public int setLiveStreamEnable(boolean liveStreamEnable) {
        Trace.i(TAG, "setLiveStreamEnable: " + liveStreamEnable);
        if (checkEngineInitialized()) {
            return nativeSetLiveStreamEnable(mNativeRtcEngine, liveStreamEnable);
        }
        return -100000;
    }

    /**
     * The play volume maps to the native loopback volume, and the send volume below maps to the
     * transport volume.
     */
    @Override
    public int setMixPlayVolume(long taskID, int volume) {
        Trace.i(TAG, "setMixPlayVolume " + "taskId: " + taskID +" volume: " + volume);
        if (checkEngineInitialized()) {
            return nativeSetLoopbackVolume(mNativeRtcEngine, taskID,volume);
        }
        return -100000;
    }

    @Override
    public int setMixSendVolume(long taskID, int volume) {
        Trace.i(TAG, "setMixSendVolume " + "taskId: " + taskID +" volume: " + volume);
        if (checkEngineInitialized()) {
            return nativeSetTransportVolume(mNativeRtcEngine, taskID,volume);
        }
        return -100000;
    }

    @Override
    public int getMixPlayVolume(long taskID) {
        if (checkEngineInitialized()) {
            return nativeGetLoopbackVolume(mNativeRtcEngine, taskID);
        }
        return -100000;
    }

    @Override
    public int getMixSendVolume(long taskID) {
        if (checkEngineInitialized()) {
            return nativeGetTransportVolume(mNativeRtcEngine, taskID);
        }
        return -100000;
    }

    @Override
    public int seekMixTask(long taskID, long timestampMs) {
        Trace.i(TAG, "seekMixTask taskId: " + taskID + " timestampMs: " + timestampMs);
        if (checkEngineInitialized()) {
            return nativeSeekAudioMix(mNativeRtcEngine, taskID, timestampMs);
        }
        return -100000;
    }

    @Override
    public int setAudioLevelCallbackInterval(int intervalMs) {
        Trace.i(TAG, "setAudioLevelCallbackInterval: " + intervalMs);
        if (checkEngineInitialized()) {
            return nativeSetAudioLevelCallbackInterval(mNativeRtcEngine, intervalMs);
        }
        return -100000;
    }

    @Override
    public int setRecordSignalVolume(int volume) {
        Trace.i(TAG, "setRecordSignalVolume: " + volume);
        if (checkEngineInitialized()) {
            return nativeSetRecordSignalVolume(mNativeRtcEngine, volume);
        }
        return -100000;
    }

    @Override
    public int setPlayoutSignalVolume(int volume) {
        Trace.i(TAG, "setPlayoutSignalVolume: " + volume);
        if (checkEngineInitialized()) {
            return nativeSetPlayoutSignalVolume(mNativeRtcEngine, volume);
        }
        return -100000;
    }

    /**
     * Forwarded only while an audio device observer is set.
     */
    @Override
    public void onVolumeChange(int volume, int level) {
        if (mAudioDeviceObserver != null) {
            mAudioDeviceObserver.onVolumeChange(volume, level);
        }
    }

    // LavaWebRtc Audio device listener
    @Override
    public void onAudioDeviceChanged(int selectedAudioDevice, Set<Integer> availableAudioDevices, boolean isBluetoothConnect) {
        // Device changes from the audio device manager reach the observer unchanged.
        if (mAudioDeviceObserver != null) {
            mAudioDeviceObserver.onAudioDeviceChanged(selectedAudioDevice, availableAudioDevices, isBluetoothConnect);
        }
    }

    // camera state listener: device "video-default", type 1 (capturer)
    @Override
    public void onCameraOpening(String cameraName) {
        // Opening is only logged; the sink hears nothing until the first frame.
        Trace.i("LavaRtcEngine", "onCameraOpening: " + cameraName);
    }

    /**
     * The first frame reports state 1 for the camera; closed, disconnected, freeze and error
     * report 2, 3, 4 and 5.
     */
    @Override
    public void onFirstFrameAvailable() {
        Trace.i("LavaRtcEngine", "onCameraFirstFrameAvailable");
        if (mSink != null) {
            mSink.onVideoDeviceStageChange("video-default", 1, 1);
        }
    }

    @Override
    public void onCameraDisconnected() {
        Trace.e("LavaRtcEngine", "onCameraDisconnected");
        if (mSink != null) {
            mSink.onVideoDeviceStageChange("video-default", 1, 3);
        }
    }

    @Override
    public void onCameraFreezed(String s) {
        Trace.e("LavaRtcEngine", "onCameraFreezed: " + s);
        if (mSink != null) {
            mSink.onVideoDeviceStageChange("video-default", 1, 4);
        }
    }

    @Override
    public void onCameraClosed() {
        Trace.i("LavaRtcEngine", "onCameraClosed");
        if (mSink != null) {
            mSink.onVideoDeviceStageChange("video-default", 1, 2);
        }
    }

    @Override
    public void onCameraError(String s) {
        Trace.e("LavaRtcEngine", "onCameraError: " + s);
        if (mSink != null) {
            mSink.onVideoDeviceStageChange("video-default", 1, 5);
        }
    }

    // WebRtcRecord state listener: device "audio-default", type 1 (record)
    @Override
    public void onWebRtcAudioRecordInitError(String s) {
        // Record states use the same codes as the camera: init error 3, start error 4, runtime
        // error 5, opened 1 and closed 2.
        Trace.e("LavaRtcEngine", "onAudioRecordInitError: " + s);
        if (mSink != null) {
            mSink.onAudioDeviceStateChange("audio-default", 1, 3);
        }
    }

    /**
     * The start error code is only logged; the sink gets state 4 alone.
     */
    @Override
    public void onWebRtcAudioRecordStartError(WebRtcAudioRecord.AudioRecordStartErrorCode audioRecordStartErrorCode, String s) {
        Trace.e("LavaRtcEngine", "onAudioRecordStartError: " + s + " errorCode: " + audioRecordStartErrorCode);
        if (mSink != null) {
            mSink.onAudioDeviceStateChange("audio-default", 1, 4);
        }
    }

    @Override
    public void onWebRtcAudioRecordError(String s) {
        Trace.e("LavaRtcEngine", "onAudioRecordError: " + s);
        if (mSink != null) {
            mSink.onAudioDeviceStateChange("audio-default", 1, 5);
        }
    }

    @Override
    public void onWebRtcAudioRecordOpened() {
        Trace.i("LavaRtcEngine", "onWebRtcAudioRecordOpened");
        if (mSink != null) {
            mSink.onAudioDeviceStateChange("audio-default", 1, 1);
        }
    }

    @Override
    public void onWebRtcAudioRecordClosed() {
        Trace.i("LavaRtcEngine", "onWebRtcAudioRecordClosed");
        if (mSink != null) {
            mSink.onAudioDeviceStateChange("audio-default", 1, 2);
        }
    }

    // WebRtcTrack state listener: device "audio-default", type 2 (track)
    @Override
    public void onWebRtcAudioTrackInitError(String s) {
        // Track events use the same state codes as record events, with device type 2.
        Trace.e("LavaRtcEngine", "onAudioTrackInitError: " + s);
        if (mSink != null) {
            mSink.onAudioDeviceStateChange("audio-default", 2, 3);
        }
    }

    /**
     * As with recording, the start error code is only logged and the sink gets state 4.
     */
    @Override
    public void onWebRtcAudioTrackStartError(WebRtcAudioTrack.AudioTrackStartErrorCode audioTrackStartErrorCode, String s) {
        Trace.e("LavaRtcEngine", "onAudioTrackStartError: " + s + " errorCode: " + audioTrackStartErrorCode);
        if (mSink != null) {
            mSink.onAudioDeviceStateChange("audio-default", 2, 4);
        }
    }

    @Override
    public void onWebRtcAudioTrackError(String s) {
        Trace.e("LavaRtcEngine", "onAudioTrackError: " + s);
        if (mSink != null) {
            mSink.onAudioDeviceStateChange("audio-default", 2, 5);
        }
    }

    @Override
    public void onWebRtcAudioTrackOpened() {
        Trace.i("LavaRtcEngine", "onWebRtcAudioTrackOpened");
        if (mSink != null) {
            mSink.onAudioDeviceStateChange("audio-default", 2, 1);
        }
    }

    @Override
    public void onWebRtcAudioTrackClosed() {
        Trace.i("LavaRtcEngine", "onWebRtcAudioTrackClosed");
        if (mSink != null) {
            mSink.onAudioDeviceStateChange("audio-default", 2, 2);
        }
    }
}
