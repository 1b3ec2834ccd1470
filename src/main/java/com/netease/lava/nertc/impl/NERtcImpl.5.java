package com.netease.lava.nertc.impl;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCEngineConfig;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.base.util.Checker;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.impl.audio.RtcAudioProfileParam;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.interact.RtcConfig;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.device.AudioDeviceEvent;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.lava.webrtc.CameraVideoCapturer;
import com.netease.lava.webrtc.ForegroundMonitor;
import com.netease.lava.webrtc.NetworkMonitor;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCAudioDeviceObserver,
        NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback {

    public ILavaRtcEngine mRtcEngine;

    public String mAppkey;
    public String mDumpPath;

    public NERtcCallback mCallback;
    public NERtcOption mOption;

    /**
     * The status is read from several threads. 1 is set by init, 2 by joinChannel, 3 means in
     * channel, and 4 is set by leaveChannel.
     */
    public volatile int mStatus;

    public Handler mUIHandler;

    public RtcUserInfo mUserSelf = new RtcUserInfo();


    // 加入房间时的时间戳
    public long mCallJoinTimeMs;

    public RtcConfig rtcConfig;
    public boolean mIsWiredHead;
    public boolean mHWEncode = false;

    public boolean mHWDecode = false;

    public boolean mEncryptEnabled = false;

    public boolean mAutoStartVideo = false;

    public boolean mUserLeaveOnP2P = false;

    public boolean mHasFailOver = false;

    public boolean mPlayoutMute = false;
    public boolean mRecordMute = false;

    public RtcAudioTask mAudioMixingTask;
    /**
     * Keyed by effect id. getEffectPlaybackVolume and getEffectSendVolume read from it.
     */
    public LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>();

    // 重连是否设置为挂断
    public volatile boolean mFailOverLeave = false;

    /**
     * It only logs the change.
     */
    public ForegroundMonitor.Observer foregroundOb = new ForegroundMonitor.Observer() {
        @Override
        public void onForegroundChanged(boolean isForeground) {
            Trace.i("NERtcImpl", "onForegroundChanged: " + isForeground);
        }
    };

    public RtcCameraParam mCameraParam;

    public int mStatsLogUserCount = 0;

    @Override
    public int enableLocalVideo(boolean enable) {
        Trace.i("NERtcImpl", "enableLocalVideo: " + enable);
        // The flag is stored in every status. It takes effect now only in status 3 with an engine;
        // otherwise this returns 0 and the value is kept for later.
        mAutoStartVideo = enable;
        int ret = 0;
        // 3: in channel
        if (mStatus == 3 && mRtcEngine != null) {
            if (mAutoStartVideo) {
                ret = startLocalVideo();
            } else {
                ret = stopLocalVideo();
            }
        }
        HashMap<String, Object> log = new HashMap<>();
        log.put("enable", enable);
        reportApiEvent("enableLocalVideo", ret, log);
        return ret;
    }

    @Override
    public void exposureArea(Rect area) {
        Trace.i("NERtcImpl", "onCameraExposureChanged area: " + area);
        NERtcCallbackEx callback = getCallbackEx();
        if (callback != null) {
            callback.onCameraExposureChanged(area);
        }
    }

    @Override
    public void focusArea(Rect area) {
        Trace.i("NERtcImpl", "onCameraFocusChanged area: " + area);
        NERtcCallbackEx callback = getCallbackEx();
        if (callback != null) {
            callback.onCameraFocusChanged(area);
        }
    }

    //--------------------音频相关

    @Override
    public long getAudioMixingCurrentPosition() {
        // -500 is returned when no mixing task exists or the engine is null.
        long ret = -500L;
        if (mAudioMixingTask != null && mRtcEngine != null) {
            ret = mRtcEngine.getMixCurrentTimestamp(mAudioMixingTask.taskId);
        } else {
            Trace.e("NERtcImpl", "getAudioMixingCurrentPosition failed AudioMixing not started");
        }
        return ret;
    }

    @Override
    public long getAudioMixingDuration() {
        Trace.i("NERtcImpl", "getAudioMixingDuration");
        long ret = -500L;
        if (mAudioMixingTask != null && mRtcEngine != null) {
            ret = mRtcEngine.getMixDuration(mAudioMixingTask.taskId);
        } else {
            Trace.e("NERtcImpl", "getAudioMixingDuration failed AudioMixing not started");
        }
        return ret;
    }


    @Override
    public int getAudioMixingPlaybackVolume() {
        Trace.i("NERtcImpl", "getAudioMixingPlaybackVolume");
        int ret = -500;
        if (mAudioMixingTask != null && mRtcEngine != null) {
            // The engine volume is converted to the SDK scale. The -500 result is returned
            // unconverted.
            ret = lavaVolumeToSdkVolume(mRtcEngine.getMixPlayVolume(mAudioMixingTask.taskId));
        } else {
            Trace.e("NERtcImpl", "getAudioMixingPlaybackVolume failed AudioMixing not started");
        }
        return ret;
    }

    @Override
    public int getAudioMixingSendVolume() {
        Trace.i("NERtcImpl", "getAudioMixingSendVolume");
        int ret = -500;
        if (mAudioMixingTask != null && mRtcEngine != null) {
            ret = lavaVolumeToSdkVolume(mRtcEngine.getMixSendVolume(mAudioMixingTask.taskId));
        } else {
            Trace.e("NERtcImpl", "getAudioMixingSendVolume failed AudioMixing not started");
        }
        return ret;
    }


    @Override
    public int getCameraCurrentZoom() {
        if (mRtcEngine != null) {
            try {
                // Camera queries run only in status 1 or 3. An exception from the camera is logged
                // and swallowed, and 0 is returned.
                if ((mStatus == 1 || mStatus == 3) && mRtcEngine.getCamera() != null) {
                    return mRtcEngine.getCamera().getCurrentZoom();
                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "getCameraCurrentZoom failed: " + e.getMessage());
            }
        }
        return 0;
    }

    @Override
    public int getCameraMaxZoom() {
        if (mRtcEngine != null) {
            try {
                if ((mStatus == 1 || mStatus == 3) && mRtcEngine.getCamera() != null) {
                    return mRtcEngine.getCamera().getMaxZoom();
                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "getCameraMaxZoom failed: " + e.getMessage());
            }
        }
        return 0;
    }


    @Override
    public int getEffectPlaybackVolume(int effectId) {
        Trace.i("NERtcImpl", "getEffectPlaybackVolume: " + effectId);
        // A missing engine is checked before the effect id, so it wins with -501. An id that is
        // not in mAudioEffectTasks returns -400.
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "getEffectPlaybackVolume failed sdk uninitialized !");
            return -501;
        }
        // The int effectId is widened to the long key of the sparse array.
        RtcAudioTask audioTask = mAudioEffectTasks.get(effectId);
        if (audioTask == null) {
            Trace.e("NERtcImpl", "getEffectPlaybackVolume failed, effectId does not exist");
            return -400;
        } else {
            return lavaVolumeToSdkVolume(mRtcEngine.getMixPlayVolume(audioTask.taskId));
        }
    }

    @Override
    public int getEffectSendVolume(int effectId) {
        Trace.i("NERtcImpl", "getEffectSendVolume: " + effectId);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "getEffectSendVolume failed sdk uninitialized !");
            return -501;
        }
        RtcAudioTask audioTask = mAudioEffectTasks.get(effectId);
        if (audioTask == null) {
            Trace.e("NERtcImpl", "getEffectSendVolume failed, effectId does not exist");
            return -400;
        } else {
            return lavaVolumeToSdkVolume(mRtcEngine.getMixSendVolume(audioTask.taskId));
        }
    }

    @Override
    public void init(Context context, String appkey, NERtcCallback callback, NERtcOption option) throws Exception {

        // Any failed check is rethrown as a plain Exception that carries only the message.
        try {
            Checker.checkArgument(context != null, "context is null");
            Checker.checkArgument(callback != null, "callback is null");
            Checker.checkArgument(!TextUtils.isEmpty(appkey), "appkey is null");
        } catch (Exception e) {
            Log.e("NERtcImpl", "create NERtc exception -> " + e);
            throw new Exception(e.getMessage());
        }

        Context applicationContext = context.getApplicationContext();

        GlobalRef.init(applicationContext, appkey);

        this.mOption = option;

        // A null option is replaced with default values.
        if (mOption == null) {
            mOption = new NERtcOption();
        }

        // dump日志需要注入appkey区分目录
        mDumpPath = ensureDumpDirectory(appkey);
        // logDir is written back into mOption, which is the caller's own option object when one is
        // passed in.
        mOption.logDir = ensureLogDirectory(mOption.logDir, appkey);
        int logLevel = mOption.logLevel;


        String logFile = new File(mOption.logDir, "nertc_sdk.log").getAbsolutePath();
        // The trace is created here, before anything else logs, which is why the engine is later
        // told not to create its own.
        createTrace(logFile, logLevel);

        printNERTCInfo();
        printParams();
        checkIsEmulator(context);

        Compat.init(GlobalRef.applicationContext, "https://lbs.example/cc/nrtc/v2", true);

        int audioScenario = getAudioScenario();
        Trace.i("NERtcImpl", "Compat.load audioScenario: " + audioScenario);
        Compat.load(false, audioScenario);

        this.mUIHandler = new Handler(Looper.getMainLooper());

        this.mAppkey = appkey;
        this.mCallback = callback;

        // 1: initialized
        mStatus = 1;

        RTCEngineConfig initParam = new RTCEngineConfig();
        initParam.setLogLevel(logLevel);
        initParam.setLogPath(logFile);
        initParam.setAudioLayer(0);

        initParam.setAudioAecType(2);
        // 视频硬编解码开关
        initParam.setVideoHWEncode(mHWEncode);
        initParam.setVideoHWDecode(mHWDecode);
        initParam.setEglSharedContext(getEglBaseContext(mOption.eglContext));

        // set video encode
        if (!mHWEncode) {
            if (Compat.contains(CompatibleKey.KEY_VIDEO_ENCODE_PRESET)) {
                final String videoEncodePreset = Compat.adaptString(CompatibleKey.KEY_VIDEO_ENCODE_PRESET, "quality1");
                initParam.setVideoEncoderPreset(videoEncodePreset);
            }
            if (Compat.contains(CompatibleKey.KEY_VIDEO_ENCODE_PROFILE)) {
                final String videoEncodeProfile = Compat.adaptString(CompatibleKey.KEY_VIDEO_ENCODE_PROFILE, "baseline");
                initParam.setVideoEncoderProfile(videoEncodeProfile);
            }
        }
        initParam.setEncryptEnabled(mEncryptEnabled);
        RtcAudioProfileParam audioProfile = this.getAudioProfile();
        if (audioProfile != null) {
            Trace.i("NERtcImpl", "audioProfile: " + audioProfile);
            // 发送端采样率
            initParam.setAudioEncodeSamplerate(audioProfile.getAudioEncodeSamplerate());
            // 发送端码率
            initParam.setAudioEncodeMaxbitrate(audioProfile.getAudioEncodeMaxbitrate());
            // 发送端立体声
            initParam.setAudioUseStereoSender(audioProfile.isAudioUseStereoSender());
            // 解码端立体声
            initParam.setAudioUseStereoReceiver(audioProfile.isAudioUseStereoReceiver());
            // AudioEncodeMode
            initParam.setAudioEncodeMode(audioProfile.getAudioEncodeMode());
            // 设置语音模式
            initParam.setAudioSource(audioProfile.getAudioSource());
            // 设置音频流音量种类
            initParam.setAudioStreamType(audioProfile.getAudioStreamType());
            initParam.setAudioModeType(audioProfile.getAudioModeType());
        }
        // 是否开启h264高level
        initParam.setEnableH264HighProfile(false);
        // 是否创建lava webrtc Trace.取消创建Trace,由nertc sdk统一处理
        initParam.needCreateTrace = false;
        initParam.setInitHwEncoderDropFrame(2);
        initParam.setInitHwDecoderDropFrame(0);

        setCompat(initParam);

        PluginManager.install(applicationContext, appkey, mOption.logDir);

        // This needs mUIHandler, so the handler has to be created before this point.
        ForegroundMonitor.getInstance().startMonitor(mUIHandler);
        ForegroundMonitor.getInstance().addObserver(foregroundOb);

        // initLava always runs on the main thread. From another thread, the caller is blocked
        // until the main thread has run it.
        if (isMainThread()) {
            initLava(applicationContext, initParam);
        } else {
            ThreadUtils.runOnUiThreadBlocking(() -> {
                initLava(applicationContext, initParam);
            });
        }

    }

    @Override
    public boolean isCameraExposurePositionSupported() {
        if (mRtcEngine != null) {
            try {
                if ((mStatus == 1 || mStatus == 3) && mRtcEngine.getCamera() != null) {
                    boolean ret = mRtcEngine.getCamera().isCameraExposurePositionSupported();
                    Trace.i("NERtcImpl", "isCameraExposurePositionSupported: " + ret);
                    return ret;
                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "call isCameraExposurePositionSupported failed: " + e.getMessage());
            }
        }
        // This warning is also logged when the engine is null, when the status does not allow the
        // query, or after a caught exception.
        Trace.w("NERtcImpl", "call isCameraExposurePositionSupported failed,camera not started ");
        return false;
    }

    @Override
    public boolean isCameraFocusSupported() {
        if (mRtcEngine != null) {
            try {
                if ((mStatus == 1 || mStatus == 3) && mRtcEngine.getCamera() != null) {
                    boolean ret = mRtcEngine.getCamera().isCameraFocusSupported();
                    Trace.i("NERtcImpl", "isCameraFocusSupported: " + ret);
                    return ret;
                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "call isCameraFocusSupported failed: " + e.getMessage());
            }
        }
        Trace.w("NERtcImpl", "call isCameraFocusSupported failed,camera not started ");
        return false;
    }

    @Override
    public boolean isCameraTorchSupported() {
        if (mRtcEngine != null) {
            try {
                if ((mStatus == 1 || mStatus == 3) && mRtcEngine.getCamera() != null) {
                    boolean ret = mRtcEngine.getCamera().isCameraTorchSupported();
                    Trace.i("NERtcImpl", "isCameraTorchSupported: " + ret);
                    return ret;
                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "call isCameraTorchSupported failed: " + e.getMessage());
            }
        }
        Trace.w("NERtcImpl", "call isCameraTorchSupported failed,camera not started ");
        return false;
    }

    @Override
    public boolean isCameraZoomSupported() {
        if (mRtcEngine != null) {
            try {
                if ((mStatus == 1 || mStatus == 3) && mRtcEngine.getCamera() != null) {
                    boolean ret = mRtcEngine.getCamera().isCameraZoomSupported();
                    Trace.i("NERtcImpl", "isCameraZoomSupported: " + ret);
                    return ret;
                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "call isCameraZoomSupported failed: " + e.getMessage());
            }
        }
        Trace.w("NERtcImpl", "call isCameraZoomSupported failed,camera not started ");
        return false;
    }

    @Override
    public boolean isPlayoutDeviceMute() {
        // This returns the cached flag, not a value read from the engine.
        return mPlayoutMute;
    }

    @Override
    public boolean isRecordDeviceMute() {
        return mRecordMute;
    }

    @Override
    public boolean isSpeakerphoneOn() {
        if (mRtcEngine != null) {
            return mRtcEngine.isSpeakerphoneOn();
        } else {
            return false;
        }
    }

    @Override
    public int joinChannel(String token, String channelName, long uid) {

        // only the first third of the token is logged
        String desensitizationToken = token;
        if (token != null) {
            // Only the first third of the token reaches the log. A 30-character token logs its
            // first 10 characters, and a token of 1 or 2 characters logs an empty string. A null
            // token skips the cut and logs as "null".
            desensitizationToken = token.substring(0, token.length() / 3);
        }

        Trace.i("NERtcImpl", "joinChannel token: " + desensitizationToken + " channelName: " + channelName + " uid: " + uid);

        // Arguments are checked before the status, so an empty channel name or a uid of 0 returns
        // -400 and leaves every field unchanged.
        if (TextUtils.isEmpty(channelName) || uid == 0L) {
            return -400;
        }

        // A join is accepted only from status 1, so a second join while the status is 2 or 3
        // returns -500. An engine that is null also returns -500, and the status stays at 1.
        if (mStatus == 1) {
            if (mRtcEngine != null) {
                mRtcEngine.clearStats();
                clearReconnectRunnable();
                // The status moves to 2 and the per-call flags are reset before joinChannelImpl
                // runs, so nothing from the previous call is still set when the new join starts.
                mStatus = 2;
                mUserLeaveOnP2P = false;
                mHasFailOver = false;
                mFailOverLeave = false;
                mStatsLogUserCount = 0;
                mCallJoinTimeMs = System.currentTimeMillis();
                clearAudioMixingTask();
                joinChannelImpl(token, channelName, uid);
                // The uid is stored in mUserSelf only after joinChannelImpl has returned.
                mUserSelf.userId = uid;
                return 0;
            } else {
                Trace.e("NERtcImpl", "joinChannel error: engine is null");
                return -500;
            }
        } else {
            Trace.e("NERtcImpl", "joinChannel error: statue illegal!");
            return -500;
        }
    }

    @Override
    public int leaveChannel() {
        Trace.i("NERtcImpl", "leaveChannel");
        // With no engine this returns -700 before anything is cleared.
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "leaveChannel failed rtcEngine is null");
            return -700;
        }

        clearReconnectRunnable();

        //清空摄像头参数
        mCameraParam = null;

        int ret = 0;
        // The engine is told to leave only from status 3. In any other status this returns
        // engineCodeToRtcCode(0), while the reconnect runnable, the camera parameters and
        // rtcConfig are still cleared.
        if (mStatus == 3) {
            // The status changes to 4 before leaveRoom is called, and the audio frame filter is
            // detached first, so no status check sees 3 while the room is being left.
            mStatus = 4;
            Trace.i("NERtcImpl", "leaveChannel call mRtcEngine.leaveRoom");
            mRtcEngine.setAudioFrameFilter(null);
            ret = mRtcEngine.leaveRoom(0);
            Trace.i("NERtcImpl", "leaveChannel call mRtcEngine.leaveRoom return: " + ret);
        }
        rtcConfig = null;
        return engineCodeToRtcCode(ret);
    }

    @Override
    public int muteLocalAudioStream(boolean mute) {
        Trace.i("NERtcImpl", "muteLocalAudioStream: " + mute);
        int ret = 0;

        if (!isValidStatus()) {
            Trace.e("NERtcImpl", "muteLocalAudioStream ERR_INVALID_OPERATION");
            ret = -700;
        } else {
            // The mute state is cached first. It reaches the engine only once local audio has
            // started, and until then this returns 0.
            mUserSelf.isAudioMuted = mute;
            if (mUserSelf.isAudioStarted) {
                ret = engineCodeToRtcCode(mute ? mRtcEngine.muteAudio() : mRtcEngine.unMuteAudio());
            } else {
                Trace.w("NERtcImpl", "local audio is not started so cache muteLocalAudioStream");
            }
        }
        HashMap<String, Object> log = new HashMap<>();
        log.put("mute", mute);
        reportApiEvent("muteLocalAudioStream", ret, log);
        return ret;
    }

    @Override
    public int muteLocalVideoStream(boolean mute) {
        Trace.i("NERtcImpl", "muteLocalVideoStream: " + mute);
        int ret = 0;
        if (!isValidStatus()) {
            Trace.e("NERtcImpl", "muteLocalVideoStream ERR_INVALID_OPERATION");
            ret = -700;
        } else {
            // The mute state is cached first. It reaches the engine only once local video has
            // started, and until then this returns 0.
            mUserSelf.isVideoMuted = mute;
            if (mUserSelf.isVideoStarted) {
                ret = engineCodeToRtcCode(mute ? mRtcEngine.muteVideo() : mRtcEngine.unMuteVideo());
            } else {
                Trace.w("NERtcImpl", "local video is not started so cache muteLocalVideoStream");
            }
        }
        HashMap<String, Object> log = new HashMap<>();
        log.put("mute", mute);
        reportApiEvent("muteLocalVideoStream", ret, log);
        return ret;
    }

    @Override
    public void onAsyncCallFinish(int taskId, int errorCode, long elapsed,
                                  Object obj) {

    }

    @Override
    public void onAudioDeviceChanged(int audioDevice, Set<Integer> availableDevices, boolean recordChanged) {
        Trace.i("NERtcImpl", "onAudioDeviceChanged: " + audioDevice);
        if (mRtcEngine != null) {
            // Devices 0 and 2 clear the wired flag, and 1 and 3 set it. Any other value keeps the
            // previous flag, but setEarphone is still called with it.
            switch (audioDevice) {
                case 0:
                case 2:
                    mIsWiredHead = false;
                    break;
                case 1:
                case 3:
                    mIsWiredHead = true;
                    break;
                default:
                    break;
            }
            mRtcEngine.setEarphone(mIsWiredHead);
        }

        {
            // This callback runs on the calling thread, while onAudioDeviceStateChange posts its
            // callback to the UI thread.
            NERtcCallbackEx callback = getCallbackEx();
            if (callback != null) {
                callback.onAudioDeviceChanged(audioDevice);
            }
        }

        // 音频设备切换事件上报
        reportAudioDeviceChange(audioDevice, recordChanged);

    }

    @Override
    public void onAudioDeviceStateChange(String deviceName, int deviceType, int deviceState) {
        // deviceType 1: record, 2: playout
        if (deviceType == 1) {
            deviceName = "audio_record";
        } else if (deviceType == 2) {
            deviceName = "audio_playout";
        }
        Trace.i("NERtcImpl", "onAudioDeviceStateChange deviceID: " + deviceName +
                " deviceType: " + deviceType + " deviceState: " + deviceState);
        // States 1 and 2 are not treated as errors. Every other state is reported as an event and
        // raised through onError.
        if (deviceState != 1 && deviceState != 2) {
            String errorInfo;
            if (deviceType == 1) {
                switch (deviceState) {
                    case 3:
                        errorInfo = "InitRecordingErr";
                        break;
                    case 4:
                        errorInfo = "StartRecordingErr";
                        break;
                    default:
                        errorInfo = "UnknownRecordingErr";
                }
            } else if (deviceType == 2) {
                switch (deviceState) {
                    case 3:
                        errorInfo = "InitPlayoutErr";
                        break;
                    case 4:
                        errorInfo = "StartPlayoutErr";
                        break;
                    default:
                        errorInfo = "UnknownPlayoutErr";
                }
            } else {
                errorInfo = "UnknownErr";
            }

            PluginManager.reportEvent(new AudioDeviceEvent(
                    4,
                    errorInfo,
                    String.valueOf(deviceState)
            ));

            Trace.e("NERtcImpl", "onAudioDeviceStateChange error deviceType: "
                    + deviceType + " deviceState: " + deviceState);
            // The error code is the base plus the state. Playout state 4 gives 50204, record state
            // 3 gives 50103, and an unknown type with state 3 also gives 50103.
            onError((deviceType == 2 ? 50200 : 50100) + deviceState);
        }

        int finalDeviceType = deviceType;
        int finalDeviceState = deviceState;
        // The callback is posted for every state, including 1 and 2, so it arrives after any
        // onError raised above.
        postOnUI(() -> {
            NERtcCallbackEx callback = getCallbackEx();
            if (callback != null) {
                callback.onAudioDeviceStateChange(finalDeviceType, finalDeviceState);
            }
        });
    }

}
