package com.netease.lava.nertc.impl;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCCompatParam;
import com.netease.lava.api.model.RTCEngineConfig;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.base.util.LooperUtils;
import com.netease.lava.base.util.SystemUtils;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.impl.audio.RtcAudioProfileParam;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.interact.RtcLogTrace;
import com.netease.lava.nertc.interact.UploadFileRequest;
import com.netease.lava.nertc.interact.UploadType;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.api.ApiEvent;
import com.netease.lava.nertc.reporter.device.AudioDeviceEvent;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.reporter.statistic.StatisticBean;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcNetworkProxy;
import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.netease.lava.webrtc.CameraVideoCapturer;
import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.ForegroundMonitor;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.yunxin.report.sdk.event.AbsFrequencyEvent;
import java.util.HashMap;

public class NERtcImpl extends NERtcEx
        implements ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCAudioDeviceObserver,
        NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback {
    public RtcAudioProfileParam mAudioProfile;
    public RtcAudioProfileParam mAudioProfileWhitChannelProfile;
    public long mCallJoinTimeMs;
    public NERtcCallback mCallback;
    public RtcCameraParam mCameraParam;
    public RTCCompatParam mCompatParam;
    public String mDumpPath;
    public EglBase mEglBase;
    public Handler mEglHandler;
    public String mForceMediaServer;
    public boolean mIsExternalVideoSource;
    public boolean mIsWiredHead;
    public NERtcOption mOption;
    public long mPreConnectionTimeMs;
    public ILavaRtcEngine mRtcEngine;
    public RtcParameters mRtcParameters;
    public long mSignalTimeElapsed;
    public StatisticBean mStatisticCur;
    public NERtcStatsObserver mStatsObserver;
    public volatile int mStatus;
    public TelephonyManager mTelephonyManager;
    public Handler mUIHandler;
    public MyPhoneStateListener myPhoneStateListener;
    public NERtcNetworkProxy mNetworkProxy = null;
    public RtcUserInfo mUserSelf = new RtcUserInfo();
    public boolean mFrontCamera = true;
    public boolean mLiveMode = false;
    public boolean mMultiMode = true;
    public boolean mAutoStartVideo = false;
    public boolean mAutoStartAudio = true;
    public boolean mAutoSubscribeAudio = true;
    public RtcLogTrace mRtcLogTrace = null;
    public boolean mCalledAudioDump = false;
    public boolean mPlayoutMute = false;
    public boolean mRecordMute = false;
    public int mAudioScenario = -1;
    public int mAudioScenarioWhitChannelProfile = -1;
    public boolean mIsAudioLevelCallback = false;
    public LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>();
    public volatile boolean mFailOverLeave = false;
    public final Object mExternalLock = new Object();
    public boolean mIsEnableAEC = true;
    public boolean mIsEnableAGC = true;
    public boolean mIsEnableNS = true;
    public String audioInputDevice = null;
    public String audioOutputDevice = null;
    public ForegroundMonitor.Observer foregroundOb = new ForegroundMonitor.Observer() {
        @Override
        public void onForegroundChanged(boolean isForeground) {
            Trace.i("NERtcImpl", "onForegroundChanged: " + isForeground);
        }
    };
    public int mStatsLogUserCount = 0;

    /**
     * Tears the engine down and resets all session state so a later init starts fresh. Monitor
     * observers go first, so no network or foreground callback reaches a half-released instance.
     */
    private void releaseInternal() {
        NetworkMonitor.getInstance().removeObserver(this);
        NetworkMonitor.getInstance().stopMonitoring();
        ForegroundMonitor.getInstance().removeObserver(foregroundOb);
        ForegroundMonitor.getInstance().stopMonitor();

        clearReconnectRunnable();
        clearAllUsers();
        clearAudioMixingTask();
        if (mRtcEngine != null) {
            // The external capturer is released under mExternalLock, so it cannot be swapped or
            // used from another thread while it is torn down.
            synchronized (mExternalLock) {
                releaseExternalCapturer();
            }
            Compat.unInit();
            // The room is left only in status 3; in any other status the engine is disposed
            // without a leave call.
            if (mStatus == 3) {
                mRtcEngine.leaveRoom(0);
            }
            // Both device mutes are cleared before dispose, so a mute set in this session does not
            // carry over to the audio device.
            mRtcEngine.setRecordDeviceMute(false);
            mRtcEngine.setPlayoutDeviceMute(false);
            mRtcEngine.setVideoFrameFilter(null);
            mRtcEngine.dispose();
            mRtcEngine = null;

            // The log upload, and the audio dump upload only if a dump was requested, use the cid
            // and uid of the session just ended. This runs before mRtcLogTrace is cleared below.
            if (mRtcLogTrace != null) {
                UploadFileRequest.commit(mOption.logDir, UploadType.LOG, mRtcLogTrace.getCid(), mRtcLogTrace.getUid());
                if (mCalledAudioDump) {
                    UploadFileRequest.commit(mDumpPath, UploadType.AUDIO_DUMP, mRtcLogTrace.getCid(), mRtcLogTrace.getUid());
                }
            }
        }


        if (mEglHandler != null) {
            // The EGL context is released on its own handler thread. The looper quits only after
            // that release, inside the same posted task.
            mEglHandler.post(() -> {
                if (mEglBase != null) {
                    mEglBase.release();
                    mEglBase = null;
                }
                LooperUtils.quitSafely(mEglHandler);
                mEglHandler = null;
            });
        }

        // Status 1 marks the instance as released. The flags below are set back to their field
        // initializer values.
        mStatus = 1;
        mForceMediaServer = null;
        mCallback = null;
        mRtcParameters = null;
        mCompatParam = null;
        mCameraParam = null;
        mUIHandler.removeCallbacksAndMessages(null);
        mStatsObserver = null;
        mFailOverLeave = false;
        mRtcLogTrace = null;
        mNetworkProxy = null;
        mCalledAudioDump = false;
        mAutoStartAudio = true;
        mAutoStartVideo = false;
        mPlayoutMute = false;
        mRecordMute = false;
        mLiveMode = false;
        mMultiMode = true;
        mAutoSubscribeAudio = true;
        mIsAudioLevelCallback = false;
        mIsWiredHead = false;
        mIsExternalVideoSource = false;
        mAudioProfile = null;
        mAudioProfileWhitChannelProfile = null;
        mAudioScenario = -1;
        mAudioScenarioWhitChannelProfile = -1;
        mPreConnectionTimeMs = 0;
        mCallJoinTimeMs = 0;
        mSignalTimeElapsed = 0;
        SharedThread.disposeAll();

        PluginManager.unInstall();

        // LISTEN_NONE unregisters the phone state listener. Both references are dropped only when
        // both were set.
        if (mTelephonyManager != null && myPhoneStateListener != null) {
            mTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            mTelephonyManager = null;
            myPhoneStateListener = null;
        }

        Trace.i("NERtcImpl", "release finish");
        disposeTrace();
    }


    /**
     * Render release always runs on the main thread. Off it, the caller blocks until the release
     * has finished.
     */
    private void releaseRender(IVideoRender remoteRender) {
        if (!isMainThread()) {
            ThreadUtils.runOnUiThreadBlocking(() -> releaseRenderInternal(remoteRender));
        } else {
            releaseRenderInternal(remoteRender);
        }
    }

    private void releaseRenderInternal(IVideoRender remoteRender) {
        if (remoteRender instanceof NERtcVideoView) {
            NERtcVideoView renderView = (NERtcVideoView) remoteRender;
            // The mIsInited check makes a repeated release of the same view a no-op.
            if (renderView.mIsInited) {
                renderView.release();
                renderView.mIsInited = false;
            }
        }
    }


    private void removeCallbacksOnUI(Runnable runnable) {
        if (mUIHandler != null) {
            mUIHandler.removeCallbacks(runnable);
        }
    }


    /**
     * Returns -501 when the engine is gone and -400 for an unknown effectId. The int id is widened
     * to the long key of mAudioEffectTasks.
     */
    private int removeEffectMixTask(int effectId) {
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "removeEffectMixTask failed sdk uninitialized !");
            return -501;
        }
        RtcAudioTask task = mAudioEffectTasks.get(effectId);
        if (task == null) {
            Trace.e("NERtcImpl", "removeEffectMixTask failed, effectId does not exist");
            return -400;
        }
        mRtcEngine.removeMixTask(task.taskId);
        return 0;
    }


    private void reportApiEvent(String tag, int code, HashMap<String, Object> args) {
        AbsFrequencyEvent event = new ApiEvent(tag, code, args);
        // These four calls bypass the frequency limit, so every call is reported.
        if ("subscribeRemoteAudioStream".equals(tag) ||
                "subscribeRemoteVideoStream".equals(tag) ||
                "muteLocalAudioStream".equals(tag) ||
                "muteLocalVideoStream".equals(tag)) {
            event.setDisableFrequency(true);
        }
        // A negative result means the event was dropped for being too frequent; it is only logged.
        if (PluginManager.reportEvent(event) < 0) {
            Trace.i("NERtcImpl", "reportApiEvent too many , tag : " + tag);
        }
    }

    private void reportAudioDeviceChange(final int outputDeviceType, final boolean hasMic) {
        String inputDeviceSub = null;
        String outputDeviceSub = null;
        // Type 3 and type 1 use their own mic only when hasMic is true, otherwise the built-in
        // mic. Types outside 0 to 3 leave both names null, so nothing is reported.
        if (outputDeviceType == 3) {
            if (hasMic) {
                inputDeviceSub = "BluetoothHFP";
            } else {
                inputDeviceSub = "BuiltInMic";
            }
            outputDeviceSub = "BluetoothHFP";
        } else if (outputDeviceType == 1) {
            if (hasMic) {
                inputDeviceSub = "HeadsetMic";
            } else {
                inputDeviceSub = "BuiltInMic";
            }
            outputDeviceSub = "Headphones";
        } else if (outputDeviceType == 2) {
            outputDeviceSub = "BuiltInReceiver";
            inputDeviceSub = "BuiltInMic";
        } else if (outputDeviceType == 0) {
            outputDeviceSub = "BuiltInSpeaker";
            inputDeviceSub = "BuiltInMic";
        }

        // report only when the device changed
        if (inputDeviceSub != null && !inputDeviceSub.equals(audioInputDevice)) {
            // audioInputDevice and audioOutputDevice start null, so the first call always reports
            // both.
            audioInputDevice = inputDeviceSub;
            AudioDeviceEvent setInDeviceEvent = new AudioDeviceEvent(0,
                    "InputDeviceChange",
                    audioInputDevice);
            PluginManager.reportEvent(setInDeviceEvent);
        }

        // report only when the device changed
        if (outputDeviceSub != null && !outputDeviceSub.equals(audioOutputDevice)) {
            audioOutputDevice = outputDeviceSub;
            AudioDeviceEvent setOutDeviceEvent = new AudioDeviceEvent(1,
                    "OutputDeviceChange",
                    audioOutputDevice);
            PluginManager.reportEvent(setOutDeviceEvent);
        }
    }

    private void restorePhone(final int state) {
        // The restore runs on the UI thread 2000 ms later. The engine is checked inside the task
        // because it may be released during the delay.
        postOnUI(() -> {
            if (mRtcEngine != null) {
                if (mUserSelf.isSpeakerphoneOn && !mIsWiredHead) {
                    Trace.i("NERtcImpl", "PhoneState Listener , reset setSpeakerphone On ");
                    //修改Speaker状态
                    mRtcEngine.setSpeakerphoneOn(false);
                    mRtcEngine.setSpeakerphoneOn(true);
                }

                // Audio is restarted only if it was running before and the new state is OFFHOOK.
                if (mUserSelf.isAudioStarted && state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    Trace.i("NERtcImpl", "PhoneState Listener , call off, start audioDevice");
                    mRtcEngine.startAudio();
                }
            }
        }, 2000);
    }

    private int screenProfile2videoProfile(int videoProfile) {
        // Screen profiles map to video profiles offset by 2; for example, 1 becomes 3.
        return videoProfile + 2;
    }


    private int sdkVolumeToLavaVolume(int volume) {
        // Maps 0..100 to 0..255 with truncating integer division; for example, 50 gives 12750 /
        // 100 = 127, and 100 gives 255.
        return volume * 255 / 100;
    }

    /**
     * Each setting is written only when its compat key is present, so absent keys keep the config
     * defaults.
     */
    private void setCompat(RTCEngineConfig config) {
        if (Compat.contains(CompatibleKey.KEY_AUDIO_AEC_TYPE)) {
            // With AEC, AGC or NS disabled, the type is forced to 0 whatever the compat value is.
            config.setAudioAecType(mIsEnableAEC ? Compat
                    .adaptInt(CompatibleKey.KEY_AUDIO_AEC_TYPE, 2)
                    : 0);
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_AGC_TYPE)) {
            config.setAudioAgcType(mIsEnableAGC ? Compat
                    .adaptInt(CompatibleKey.KEY_AUDIO_AGC_TYPE, 1)
                    : 0);
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_NS_TYPE)) {
            config.setAudioNsType(mIsEnableNS ? Compat
                    .adaptInt(CompatibleKey.KEY_AUDIO_NS_TYPE, 2)
                    : 0);
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_NS_LEVEL)) {
            config.setAudioNsLevel(Compat
                    .adaptInt(CompatibleKey.KEY_AUDIO_NS_LEVEL, 2));
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_IO_MODE)) {
            config.setAudioLayer(Compat
                    .adaptInt(CompatibleKey.KEY_AUDIO_IO_MODE, 0));
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_MODE)) {
            config.setAudioModeType(Compat
                    .adaptInt(CompatibleKey.KEY_AUDIO_MODE, -1));
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_RECORDER_SOURCE)) {
            config.setAudioSource(Compat
                    .adaptInt(CompatibleKey.KEY_AUDIO_RECORDER_SOURCE, -1));
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_PLAYOUT_STREAM_TYPE)) {
            config.setAudioStreamType(Compat
                    .adaptInt(CompatibleKey.KEY_AUDIO_PLAYOUT_STREAM_TYPE, -1));
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_PREPROCESS_GAIN)) {
            config.setPreProcessGainNear(Compat
                    .adaptFloat(CompatibleKey.KEY_AUDIO_PREPROCESS_GAIN, 1.0f));
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_NOISE_GATE_NEAR)) {
            config.setNoiseGateThresholdNear(Compat
                    .adaptInt(CompatibleKey.KEY_AUDIO_NOISE_GATE_NEAR, 0));
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_NOISE_GATE_FAR)) {
            config.setNoiseGateThresholdFar(Compat
                    .adaptInt(CompatibleKey.KEY_AUDIO_NOISE_GATE_FAR, 0));
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_NOISEIN_TYPE)) {
            config.setNoiseinType(Compat.adaptInt(CompatibleKey.KEY_AUDIO_NOISEIN_TYPE, 1));
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_APM_SUBMODULES_ENABLE)) {
            // Submodules are enabled only when the value is exactly 1.
            config.setAudio3ASubmodules(1 == Compat
                    .adaptInt(CompatibleKey.KEY_AUDIO_APM_SUBMODULES_ENABLE, 0));
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_AEC_NLP_VALUE)) {
            config.setAudioApmAecNlpValue(Compat
                    .adaptFloat(CompatibleKey.KEY_AUDIO_AEC_NLP_VALUE, 0f));
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_FAR_FIXED_GAIN)) {
            config.setAudioFarFixedGain(Compat
                    .adaptFloat(CompatibleKey.KEY_AUDIO_FAR_FIXED_GAIN, 1f));
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_APM_SAGC_TYPE)) {
            config.setAudioApmSagcType(Compat
                    .adaptInt(CompatibleKey.KEY_AUDIO_APM_SAGC_TYPE, 1));
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_APM_CNG_LEVEL)) {
            config.setAudioApmCngLevel(Compat
                    .adaptInt(CompatibleKey.KEY_AUDIO_APM_CNG_LEVEL, 1));
        }
        if (Compat.contains(CompatibleKey.KEY_VIDEO_ENCODE_TYPE)) {
            int temp = Compat.adaptInt(CompatibleKey.KEY_VIDEO_ENCODE_TYPE, 0);
            // 1 forces hardware and 2 forces software. Any other value leaves the config
            // unchanged, and the same holds for decode below.
            if (temp == 1) {
                config.setVideoHWEncode(true);
            } else if (temp == 2) {
                config.setVideoHWEncode(false);
            }
        }
        if (Compat.contains(CompatibleKey.KEY_VIDEO_DECODE_TYPE)) {
            int temp = Compat.adaptInt(CompatibleKey.KEY_VIDEO_DECODE_TYPE, 0);
            if (temp == 1) {
                config.setVideoHWDecode(true);
            } else if (temp == 2) {
                config.setVideoHWDecode(false);
            }
        }
        if (Compat.contains(CompatibleKey.KEY_HW_DECODER_TEXTURE)) {
            config.setHwDecoderUseTexture(Compat.adaptInt(CompatibleKey.KEY_HW_DECODER_TEXTURE, 1) == 1);
        }
    }

    private void setStatsLogFrequency() {
        // mStatisticCur is read once into a local, so a concurrent replacement cannot change it
        // mid-method.
        StatisticBean temp = mStatisticCur;
        if (temp != null) {
            // remote users plus the local user
            int userCount = temp.getStatisticRxSparseArray().size() + 1;
            // Recomputed only when the user count changes. The count is stored even when the
            // engine is null, so there is no retry until the count changes again.
            if (mStatsLogUserCount != userCount) {
                // 1-2 users give 5, 3-4 give 10, 5-8 give 20, and more than 8 give 40. For
                // example, 3 remote users make 4 users in total, which gives 10.
                int val = 40;
                if (userCount >= 1 && userCount <= 2) {
                    val = 5;
                } else if (userCount >= 3 && userCount <= 4) {
                    val = 10;
                } else if (userCount >= 5 && userCount <= 8) {
                    val = 20;
                }

                // A debug build on the lava host always uses 5.
                if (SystemUtils.isAppDebug(GlobalRef.applicationContext) && SystemUtils.isHostLava(GlobalRef.applicationContext)) {
                    val = 5;
                }
                if (mRtcEngine != null) {
                    mRtcEngine.setLogStatsFrequency(val);
                }
                mStatsLogUserCount = userCount;
            }
        }
    }

    private int startLocalAudio() {
        Trace.i("NERtcImpl", "startLocalAudio");
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "startLocalAudio failed rtcEngine is null");
            return -700;
        }
        // -700 is returned both when the engine is missing and when audio is already started.
        if (mUserSelf.isAudioStarted) {
            Trace.w("NERtcImpl", "startLocalAudio cancel because has already startAudio");
            return -700;
        }

        int ret = mRtcEngine.startAudio();
        mUserSelf.isAudioStarted = (ret == 0);
        if (!mUserSelf.isAudioStarted) {
            Trace.e("NERtcImpl", "startLocalAudio failed!");
            // On failure onError(50000) is raised, yet the mute state is still applied and the
            // function event is still committed.
            onError(50000);
        }
        // Applied after start so any mute requested earlier takes effect on the new stream.
        tryMuteAudioInternal();
        FunctionEvent.commit(FunctionEvent.FUNCTION_AUDIO, true, null);
        return  engineCodeToRtcCode(ret);
    }

    private int startLocalVideo() {
        Trace.i("NERtcImpl", "startLocalVideo profile: " + getVideoProfile() + " frontCamera: " + mFrontCamera);

        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "startLocalVideo failed rtcEngine is null");
            return -700;
        }
        if (mUserSelf.isVideoStarted) {
            Trace.w("NERtcImpl", "startLocalVideo cancel because has already startVideo");
            return -700;
        }

        int ret;
        // In status 5 or during fail-over, the start is only recorded as cached and 0 is returned;
        // no engine call is made.
        if (mStatus == 5 || mFailOverLeave) {
            Trace.w("NERtcImpl", "startLocalVideo but is fail over so cache it!");
            mUserSelf.isVideoStarted = true;
            ret = 0;
        } else {
            // A running preview is stopped first and its flag cleared.
            if (mUserSelf.isVideoPreview) {
                mRtcEngine.stopPreview();
                mUserSelf.isVideoPreview = false;
            }

            FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO, true, String.valueOf(getVideoProfile()));
            ret = startLocalVideoInternal();
            mUserSelf.isVideoStarted = ret == 0;
            if (mUserSelf.isVideoStarted) {
                Trace.i("NERtcImpl", "startLocalVideo success");
            } else {
                Trace.e("NERtcImpl", "startLocalVideo failed");
                onError(50001);
            }
            // Applied after start so any mute requested earlier takes effect on the new stream.
            tryMuteVideoInternal();
        }

        return engineCodeToRtcCode(ret);
    }

    /**
     * Returns -1 without an engine. The local render is bound, and an external capturer is
     * created, before startVideo. Camera parameters are restored only after a successful start.
     */
    private int startLocalVideoInternal() {
        if (mRtcEngine == null) {
            return -1;
        }

        initRender(mUserSelf.userId, mUserSelf.videoRender);
        mRtcEngine.setLocalVideoRender(mUserSelf.videoRender);
        if (mIsExternalVideoSource) {
            createExternalCapturer();
        }
        int ret = mRtcEngine.startVideo(getVideoEncodeConfigure(), mFrontCamera);
        if (ret == 0) {
            recoverCameraParam();
        }
        return ret;
    }
}
