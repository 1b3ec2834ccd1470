package com.netease.lava.nertc.impl;

import android.content.Context;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.LongSparseArray;

import com.netease.lava.api.IAudioFrameFilter;
import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoCapturer;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCCompatParam;
import com.netease.lava.api.model.RTCEngineConfig;
import com.netease.lava.api.model.RTCRecordParam;
import com.netease.lava.api.model.RTCVideoEncoderConfigure;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.base.util.FileUtil;
import com.netease.lava.base.util.NativeLibLoader;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.base.CommonUtil;
import com.netease.lava.nertc.base.device.DeviceUtils;
import com.netease.lava.nertc.impl.audio.RtcAudioProfileParam;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.impl.video.RtcVideoFrame;
import com.netease.lava.nertc.interact.RtcConfig;
import com.netease.lava.nertc.interact.RtcLogTrace;
import com.netease.lava.nertc.reporter.channel.LogoutEvent;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.reporter.statistic.StatisticBean;
import com.netease.lava.nertc.reporter.statistic.StatisticManager;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcNetworkProxy;
import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.netease.lava.webrtc.CameraVideoCapturer;
import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.EglBase10;
import com.netease.lava.webrtc.EglBase14;
import com.netease.lava.webrtc.ForegroundMonitor;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.YuvConverter;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver,
        ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback {
    public static final int STATUS_NONE = 1;
    public static final int STATUS_JOINING = 2;
    public static final int STATUS_JOINED = 3;
    /**
     * The values are not in lifecycle order: rejoining is 5 and leaving is 4.
     */
    public static final int STATUS_REJOING = 5;
    public static final int STATUS_LEAVEING = 4;
    public static final String AUDIO_DUMP_NAME = "nertc_audio.dump";

    public RtcConfig rtcConfig;

    public static final String LOG_NAME = "nertc_sdk.log";
    public static final int STATS_INTERVAL = 2000;
    public static final int STATS_REPORT_TIME = 60000;

    public NERtcCallback mCallback;
    public NERtcStatsObserver mStatsObserver;

    public NERtcNetworkProxy mNetworkProxy = null;

    public ILavaRtcEngine mRtcEngine;
    public IVideoCapturer mExternalCapturer;
    public boolean mIsExternalVideoSource;
    public byte[] mExternalI420Buffer;
    public IAudioFrameFilter mAudioFrameFilter;

    public YuvConverter yuvConverter;
    public ByteBuffer byteBuffer;

    public long mChannelId;
    public String mSessionId;

    public RtcUserInfo mUserSelf = new RtcUserInfo();
    public LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
    public LongSparseArray<Long> mUserServerTmp = new LongSparseArray<>();
    public boolean mFrontCamera = true;
    public boolean mLocalFrontPreviewMirror = true;
    public boolean mHWEncode = false;
    public boolean mHWDecode = false;
    public boolean mLiveMode = false;
    public boolean mMultiMode = true;
    public boolean mEncryptEnabled = false;

    public boolean mServerRecordAudio = false;
    public boolean mServerRecordVideo = false;
    public boolean mServerRecordSpeaker = false;
    public int mServerRecordMode;
    public String mDumpPath;

    public String mForceMediaServer;
    public String mMediaServer;
    public String mRoomServerToken;

    public String mAppkey;

    public String forwardIP;

    public NERtcOption mOption;
    public RtcParameters mRtcParameters;
    public RtcCameraParam mCameraParam;

    public boolean mAutoStartVideo = false;
    public boolean mAutoStartAudio = true;
    public boolean mAutoSubscribeAudio = true;
    public boolean mAudioBluetoothSCO = true;
    /**
     * -1 means no scenario has been set.
     */
    public int mAudioScenario = -1;
    public int mAudioScenarioWhitChannelProfile = -1;

    public boolean mUserLeaveOnP2P = false;
    public boolean mHasFailOver = false;
    public boolean mIsAudioLevelCallback = false;
    public RtcLogTrace mRtcLogTrace = null;
    public boolean mCalledAudioDump = false;
    public boolean mPlayoutMute = false;
    public boolean mRecordMute = false;
    public RTCCompatParam mCompatParam;
    public TelephonyManager mTelephonyManager;
    public MyPhoneStateListener myPhoneStateListener;

    public boolean mEnableDualStream = true;
    public int mVideoPubMode = 1;

    public int mChannelProfile = 0;

    public RTCRecordParam mRecordParam;

    public boolean mIsEnableAEC = true;
    public boolean mIsEnableAGC = true;
    public boolean mIsEnableNS = true;
    public boolean mIsAudioMix = false;
    public boolean mIsEmulator = false;
    public int oldRole = -1;
    public String audioInputDevice = null;
    public String audioOutputDevice = null;

    public static class SingletonHolder {
        /**
         * The JVM initialises the holder class on the first getInstance call, so the native
         * library loads exactly once and thread-safely.
         */
        public static NERtcImpl instance = new NERtcImpl();
    }

    private NERtcImpl() {
        NativeLibLoader.loadLibrary("nertc_sdk");
    }

    public static NERtcImpl getInstance() {
        return NERtcImpl.SingletonHolder.instance;
    }

    private void initLava( Context context, RTCEngineConfig config)
    {
        // The engine may be null. In that case observer and mute setup are skipped, but the rest
        // of the reset below still runs.
        mRtcEngine = ILavaRtcEngine.create(context, config, this);
        if (mRtcEngine != null) {
            mRtcEngine.setStatsObserver(this);
            mRtcEngine.setAudioDeviceObserver(this);
            mRtcEngine.setRecordDeviceMute(false);
            mRtcEngine.setPlayoutDeviceMute(false);

            mRtcEngine.setIsAudioMix(mIsAudioMix);
        }
        mStatisticManager = new StatisticManager();
        // The observer is registered before monitoring starts, so it receives the first network
        // notification.
        NetworkMonitor.getInstance().addObserver(this);
        NetworkMonitor.getInstance().startMonitoring(context);
        clearAllUsers();
        mStatisticCur = null;
        mCameraParam = null;
        mFailOverLeave = false;

        mRtcLogTrace = null;
        mCalledAudioDump = false;
        mPlayoutMute = false;
        mRecordMute = false;
        mIsAudioLevelCallback = false;
        mPreConnectionTimeMs = 0;
        mCallJoinTimeMs = 0;
        mSignalTimeElapsed = 0;
        mCompatParam = null;
        mIsExternalVideoSource = false;

        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A new listener is created and registered on every init.
        myPhoneStateListener = new MyPhoneStateListener();
        mTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }


    private void clearAllUsers()
    {
        Trace.i("NERtcImpl", "clearAllUsers");
        clearUser(mUserSelf);
        // clearUser does not remove entries, so the size read once stays valid for the loop. The
        // maps are emptied only afterwards.
        int size = mUserSparseArray.size();
        for (int i = 0; i < size; i++) {
            RtcUserInfo userInfo = mUserSparseArray.valueAt(i);
            clearUser(userInfo);
        }
        mUserSparseArray.clear();
        mUserServerTmp.clear();
    }

    private void clearUser(RtcUserInfo userInfo)
    {
        if (userInfo == null) {
            return;
        }
        // The render is released before clear() so its reference is still available.
        releaseRender(userInfo.videoRender);
        userInfo.clear();
    }

    // engine error codes are mapped into the 30000+ range
    private int engineCodeToRtcCode( int engineCode) {
        // Zero stays zero and any other code loses its sign: both -207 and 207 become 30207, so
        // callers cannot tell the two apart.
        if (engineCode == 0) {
            return 0;
        } else {
            return 30000 + Math.abs(engineCode);
        }
    }

    private String ensureDumpDirectory(String appKey) {
        File dumpLogRoot = GlobalRef.applicationContext.getExternalFilesDir("dump");
        // The external files dir is null when external storage is unavailable. The private app dir
        // is used instead.
        if (dumpLogRoot == null) {
            dumpLogRoot = GlobalRef.applicationContext.getDir("dump", Context.MODE_PRIVATE);
        }
        String fileName = CommonUtil.getAppKeyFileName(appKey);
        // A null file name keeps files directly under the root, without a per-appkey subfolder.
        if (fileName != null) {
            dumpLogRoot = new File(dumpLogRoot, fileName);
        }
        if (!dumpLogRoot.exists()) {
            // The mkdirs result is ignored, so the path is returned even if creation failed.
            dumpLogRoot.mkdirs();
        }
        return dumpLogRoot.getAbsolutePath();
    }

    private String ensureLogDirectory( String protocolLogPath, String appKey) {
        String protocolPath = null;
        try {
            // An explicit path wins. Any failure resolving it falls back to the default log
            // directory.
            if (StringUtils.isNotEmpty(protocolLogPath)) {
                protocolPath = new File(protocolLogPath).getAbsolutePath();
            }
        } catch (Exception e) {
            // Parse log path failed.
        }
        if (StringUtils.isEmpty(protocolPath)) {
            File logDirectory = GlobalRef.applicationContext.getExternalFilesDir("log");
            if (logDirectory == null) {
                logDirectory = GlobalRef.applicationContext.getDir("log", Context.MODE_PRIVATE);
                Log.e("NERtcImpl", "Create log at external dir failed , current path is : " + logDirectory.getAbsolutePath());
            }
            String fileName = CommonUtil.getAppKeyFileName(appKey);
            if (fileName != null) {
                logDirectory = new File(logDirectory, fileName);
            }
            protocolPath = logDirectory.getAbsolutePath();
        }
        return protocolPath;
    }

    private void createTrace( String logPath, int level) {
        boolean result = FileUtil.createFilePath(null, logPath);
        // A failed path creation is only logged, and tracing is still pointed at logPath.
        if (!result) {
            Log.e("NERtcImpl", "Create log file failed ,  path is : " + logPath);
        }
        Trace.CreateTrace();
        Trace.setTraceFilter(Trace.LavaLevelToTraceLevel(level));
        Trace.setTraceFile(logPath, false);
    }

    private void disposeTrace()
    {
        Trace.ReturnTrace();
    }

    /**
     * Returns null when the callback is a plain NERtcCallback, so callers must check for it.
     */
    private NERtcCallbackEx getCallbackEx() {
        if (mCallback instanceof NERtcCallbackEx) {
            return (NERtcCallbackEx) mCallback;
        } else {
            return null;
        }
    }

    private int getAudioScenario() {
        // -1 means unset. An explicit scenario wins over the channel-profile one, and 0 is used
        // when both are unset.
        if (mAudioScenario == -1 && mAudioScenarioWhitChannelProfile == -1) {
            return 0;
        }
        if (mAudioScenario == -1) {
            return mAudioScenarioWhitChannelProfile;
        }
        return mAudioScenario;
    }


    // rtc音频任务
    public RtcAudioTask mAudioMixingTask;
    public RtcAudioTask mAudioEarBackTask;
    public LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>();

    public static final int MIN_RETRY_JOIN_COUNT = 3;
    public static final int REJOIN_COUNT = 3;

    private void checkRender(IVideoRender render, long userId) {
        // A render can be bound to only one uid, so it is detached from the local user and from
        // any other remote user first. The remote scan stops at the first match, which assumes at
        // most one remote holds it.
        if (userId != mUserSelf.userId && render == mUserSelf.videoRender) {
            Trace.w("NERtcImpl", "setupVideoCanvas local render: " + render + " has bind in uid: " + mUserSelf.userId + " so unbind");
            mRtcEngine.setLocalVideoRender(null);
            mUserSelf.videoRender = null;
        }
        int size = mUserSparseArray.size();
        for (int i = 0; i < size; i++) {
            RtcUserInfo userInfo = mUserSparseArray.valueAt(i);
            if (render == userInfo.videoRender && userInfo.userId != userId) {
                Trace.w("NERtcImpl", "setupVideoCanvas remote render: " + render + " has bind in uid: " + userInfo.userId + " so unbind");
                mRtcEngine.setRemoteVideoRender(null, userInfo.userId);
                userInfo.videoRender = null;
                break;
            }
        }
    }

    private void createExternalCapturer()
    {
        // The capturer is created once, and its format comes from the publish profile at that
        // moment. Later profile changes do not resize it.
        if (mExternalCapturer == null) {
            mExternalCapturer = mRtcEngine.createExternalVideoCapturer();
            RtcVideoFrame frame = getVideoFrameByProfile(mUserSelf.videoPubProfile);
            mExternalCapturer.setFormat(frame.width, frame.height, frame.fps);
            // Local preview mirroring is switched off once an external source takes over.
            if (mUserSelf.videoRender != null) {
                mUserSelf.videoRender.setMirror(false);
            }
        }
    }

    private void clearAudioMixingTask() {
        // Engine-side tasks are removed only when an engine exists. The local references are
        // always dropped.
        if (mRtcEngine != null) {
            mRtcEngine.removeMixTaskAll();
        }
        mAudioEffectTasks.clear();
        mAudioMixingTask = null;
        mAudioEarBackTask = null;
    }

    private RTCVideoEncoderConfigure getVideoEncodeConfigure() {
        RTCVideoEncoderConfigure configure = new RTCVideoEncoderConfigure();
        configure.setProfile(getVideoProfile());
        NERtcVideoConfig videoConfig = mUserSelf.videoConfig;
        // Without a video config only the profile is set, and the other encoder fields keep their
        // defaults.
        if (videoConfig != null) {
            configure.setFramerate(videoConfig.frameRate.getValue());
            configure.setMinFrameRate(mUserSelf.videoConfig.minFramerate);
            configure.setBitrate(mUserSelf.videoConfig.bitrate);
            configure.setMinBitrate(mUserSelf.videoConfig.minBitrate);
            configure.setSimulcast(mEnableDualStream);
            // This switches on the enum's ordinal, so reordering the degradation enum's constants
            // silently changes which degradation value is sent. Ordinal 0 with channel profile 0
            // gives 3, with profile 1 gives 2, and with any other profile leaves degradation
            // unset.
            switch (mUserSelf.videoConfig.degradationPrefer.ordinal()) {
                case 0: {
                    // the channel profile decides the degradation when none is preferred
                    if (mChannelProfile == 0) {
                        configure.setDegradation(3);
                    } else if (mChannelProfile == 1) {
                        configure.setDegradation(2);
                    }
                    break;
                }
                case 1: {
                    configure.setDegradation(1);
                    break;
                }
                case 2: {
                    configure.setDegradation(2);
                    break;
                }
                default:
                    configure.setDegradation(3);
                    break;
            }
        }
        return configure;
    }

    private RtcVideoFrame getVideoFrameByProfile(int profile) {
        RtcVideoFrame frame = new RtcVideoFrame();
        // Profile 1 gives 320x240 at 15 fps, 2 gives 640x360 at 30, and 4 gives 1920x1080 at 30.
        // Every other value, including 0 and 3, falls back to 1280x720 at 30.
        if (profile == 1) {
            frame.width = 320;
            frame.height = 240;
            frame.fps = 15;
        } else {
            if (profile == 2) {
                frame.width = 640;
                frame.height = 360;
            } else if (profile == 4) {
                frame.width = 1920;
                frame.height = 1080;
            } else {
                frame.width = 1280;
                frame.height = 720;
            }
            frame.fps = 30;
        }
        return frame;
    }

    // a screen profile, when set, takes precedence over the camera profile
    private int getVideoProfile() {
        int screenProfile = mUserSelf.screenProfile;
        // -1 marks "no screen profile".
        return screenProfile == -1 ? mUserSelf.videoPubProfile : screenProfile;
    }

    private EglBase.Context getEglBaseContext( Object eglContext) {
        // android.opengl contexts map to EglBase14 and khronos contexts to EglBase10. Anything
        // else, including null, gives null.
        if (eglContext instanceof EGLContext) {
            return new EglBase14.Context((EGLContext) eglContext);
        }else if (eglContext instanceof javax.microedition.khronos.egl.EGLContext) {
            return new EglBase10.Context((javax.microedition.khronos.egl.EGLContext) eglContext);
        }
        return null;
    }

    private boolean isServerRetryUseUp() {
        // A missing config or an empty first TURN entry counts as used up, so no retry is
        // attempted. Otherwise retries end once tryCount reaches 3.
        if (rtcConfig != null && !rtcConfig.turn.isEmpty() && !rtcConfig.turn.get(0).isEmpty()) {
            return tryCount >= MIN_RETRY_JOIN_COUNT;
        }
        Trace.e("NERtcImpl", "check server retry use up err , rtcConfig : " + rtcConfig);
        return true;
    }

    private boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    private void initRender( long uid, IVideoRender videoRender) {
        // View init must run on the main thread. From any other thread the caller blocks until it
        // finishes.
        if (!isMainThread()) {
            ThreadUtils.runOnUiThreadBlocking(() -> {
                initRenderInternal(uid, videoRender);
            });
        } else {
            initRenderInternal(uid, videoRender);
        }
    }

    private void initRenderInternal( long uid, IVideoRender videoRender) {
        if (!(videoRender instanceof NERtcVideoView)) {
            return;
        }
        NERtcVideoView videoView = (NERtcVideoView) videoRender;
        // mIsInited makes a second init of the same view a no-op, even when it is bound to a
        // different uid.
        if (videoView.mIsInited) {
            // renderer already init so we just return
            return;
        }
        videoView.setReportFpsInterval(FPS_REPORT_INTERVAL);
        videoView.init(mRtcEngine.getEglSharedContext(), new NERtcRendererEvents(uid));
        videoView.mIsInited = true;
    }

    public static final long FPS_REPORT_INTERVAL = 6000L; // ms

    private boolean isValidStatus() {
        // Only JOINED and REJOING count as valid. JOINING and LEAVEING do not.
        if (mRtcEngine == null || (mStatus != STATUS_JOINED && mStatus != STATUS_REJOING)) {
            return false;
        }
        return true;
    }

    private void callOnDisconnect( int reason) {
        ThreadUtils.runOnUiThread(() -> {
            if (mCallback != null) {
                Trace.i("NERtcImpl", "call onDisconnect reason: " + reason);
                mCallback.onDisconnect(reason);
            }
            // Reason 30207 maps to connect state 2, 30206 to state 3, and every other reason to
            // state 4. This runs later on the UI thread, after the onDisconnect callback.
            int state = 4;
            if (reason == 30207) {
                state = 2;
            } else if (reason == 30206) {
                state = 3;
            }
            postConnectStateChange(1, state);
        });
    }

    private void checkIsEmulator(Context context)
    {
        long startTime = System.currentTimeMillis();
        mIsEmulator = DeviceUtils.checkIsRunningInEmulator(context);
        long useTime = System.currentTimeMillis() - startTime;
        Trace.i("NERtcImpl", "check isEmulator: " + mIsEmulator + " useTime: " + useTime + " ms");
    }

    public static List<String> checkPermission(Context context)
    {
        return ILavaRtcEngine.checkPermission(context);
    }

    public static final String TAG = "NERtcImpl";




    private void clearReconnectRunnable() {
        // No-op when nothing is pending. The start time resets together with the runnable.
        if (mReconnectRunnable != null) {
            Trace.i("NERtcImpl", "clear reconnectRunnable");
            removeCallbacksOnUI(mReconnectRunnable);
            mReconnectRunnable = null;
            mReconnectStartTime = 0;
        }
    }

    private void getAudioProfileParam(int profile, RtcAudioProfileParam param) {
        // Unknown profiles leave param untouched. Only 4 and 6 set the stereo flags, and no case
        // clears them, so a reused param keeps earlier stereo settings.
        switch (profile) {
            case 1: {
                param.setAudioEncodeSamplerate(1);
                param.setAudioEncodeMaxbitrate(20000);
                break;
            }
            case 2: {
                param.setAudioEncodeSamplerate(1);
                param.setAudioEncodeMaxbitrate(32000);
                break;
            }
            case 3: {
                param.setAudioEncodeSamplerate(2);
                param.setAudioEncodeMaxbitrate(32000);
                break;
            }
            case 4: {
                param.setAudioEncodeSamplerate(2);
                param.setAudioEncodeMaxbitrate(64000);
                param.setAudioUseStereoSender(true);
                param.setAudioUseStereoReceiver(true);
                break;
            }
            case 5: {
                param.setAudioEncodeSamplerate(2);
                param.setAudioEncodeMaxbitrate(64000);
                break;
            }
            case 6: {
                param.setAudioEncodeSamplerate(2);
                param.setAudioEncodeMaxbitrate(128000);
                param.setAudioUseStereoSender(true);
                param.setAudioUseStereoReceiver(true);
                break;
            }
            default:
                break;
        }
    }

    private RtcAudioProfileParam getAudioProfile() {
        RtcAudioProfileParam profile = mAudioProfile;
        // With neither profile set, a fresh object is built on every call. It uses profile 2,
        // which is sample rate 1 and a 32000 max bitrate.
        if (mAudioProfile == null && mAudioProfileWhitChannelProfile == null) {
            profile = new RtcAudioProfileParam();
            profile.setAudioEncodeMode(0);
            profile.setAudioSource(7);
            profile.setAudioStreamType(0);
            profile.setAudioModeType(3);
            getAudioProfileParam(2, profile);
            Trace.i("NERtcImpl", "use default audioProfile");
        } else if (mAudioProfile == null) {
            profile = mAudioProfileWhitChannelProfile;
        } else if (mAudioProfile.isDefault() && mAudioProfileWhitChannelProfile != null) {
            profile = mAudioProfileWhitChannelProfile;
        }
        return profile;
    }

    public RtcAudioProfileParam mAudioProfile;
    public RtcAudioProfileParam mAudioProfileWhitChannelProfile;

    public volatile int mStatus;
    public long mReconnectStartTime;
    public Runnable mReconnectRunnable;
    public volatile boolean mFailOverLeave = false;

    private void dealLeaveRoom( int reason, boolean notify) {
        LogoutEvent.commit(reason);
        // Status drops to NONE before teardown, so isValidStatus is already false while users are
        // being cleared.
        mStatus = STATUS_NONE;
        // Local video and audio are stopped only for reason 0; any other reason leaves them as
        // they are. This path uses mRtcEngine without a null check.
        if (reason == 0) {
            if (mUserSelf.isVideoStarted) {
                stopLocalVideoInternal();
                FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO, false, null);
            }
            if (mUserSelf.isAudioStarted) {
                mRtcEngine.stopAudio();
                FunctionEvent.commit(FunctionEvent.FUNCTION_AUDIO, false, null);
            }
        }
        mStatisticManager.commit();
        mStatisticIndex = 0;
        clearAllUsers();
        // Drops every pending runnable on the UI handler, including a posted reconnect.
        // mReconnectRunnable itself is not cleared here.
        mUIHandler.removeCallbacksAndMessages(null);
        if (notify) {
            if (mCallback != null) {
                mCallback.onLeaveChannel(reason);
            }
            // Unlike callOnDisconnect, reasons other than 30207 and 30206 map to state 1 here, not
            // 4.
            int state;
            if (reason == 30207) {
                state = 2;
            } else if (reason == 30206) {
                state = 3;
            } else {
                postConnectStateChange(1, 1);
                return;
            }
            postConnectStateChange(1, state);
        }
    }

    public final Object mExternalLock = new Object();

    public int tryServerIndex = 0;
    public int tryCount = 0;

    public Handler mUIHandler;
    public boolean mIsWiredHead;
    public Handler mEglHandler;

    public ForegroundMonitor.Observer foregroundOb = new ForegroundMonitor.Observer() {
        @Override
        public void onForegroundChanged(boolean bForeground) {
            Trace.i("NERtcImpl", "onForegroundChanged: " + bForeground);
        }
    };

    public EglBase mEglBase;

    public int mStatsLogUserCount = 0;
    public StatisticManager mStatisticManager;

    public int mStatisticIndex;
    public StatisticBean mStatisticCur;
    public long mPreConnectionTimeMs;
    public long mCallJoinTimeMs;
    public long mSignalTimeElapsed;
    public int mPhoneState = TelephonyManager.CALL_STATE_IDLE;
}
