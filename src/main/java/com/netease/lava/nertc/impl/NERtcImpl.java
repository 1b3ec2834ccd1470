/*
 * Wraps a native real-time audio and video engine (ILavaRtcEngine) as the single app-facing
 * object. App calls store settings in fields and forward them to the engine when it exists. Engine
 * callbacks come back here, update the cached user state in mUserSelf and mUserSparseArray, feed
 * report events, and are relayed to the app callback, mostly through the main-looper handler. The
 * life cycle is: init builds an RTCEngineConfig and creates the engine on the main thread;
 * joinChannel fetches the channel config over HTTP on a misc thread and then calls joinRoom from
 * the UI handler; onJoinRoom starts local media; leaveChannel or release ends the session. mStatus
 * gates most operations. Reconnects go through ReconnectRunnable or reJoinInternal, which cycle
 * through the turn servers from the join response until isServerRetryUseUp says to stop.
 */
package com.netease.lava.nertc.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.projection.MediaProjection;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

import com.netease.lava.api.IAudioFrameFilter;
import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoCapturer;
import com.netease.lava.api.IVideoFrameFilter;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.LavaYuvHelper;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioFrameRequestFormat;
import com.netease.lava.api.model.RTCAudioLevelInfo;
import com.netease.lava.api.model.RTCAudioProcessingParam;
import com.netease.lava.api.model.RTCAudioProfileParam;
import com.netease.lava.api.model.RTCCompatParam;
import com.netease.lava.api.model.RTCEngineConfig;
import com.netease.lava.api.model.RTCIceServerParam;
import com.netease.lava.api.model.RTCRecordParam;
import com.netease.lava.api.model.RTCServerParam;
import com.netease.lava.api.model.RTCSessionLeaveReason;
import com.netease.lava.api.model.RTCVideoEncoderConfigure;
import com.netease.lava.api.model.stats.RTCEngineAudioDeviceStats;
import com.netease.lava.api.model.stats.RTCEngineAudioRecvStats;
import com.netease.lava.api.model.stats.RTCEngineAudioSendBweStats;
import com.netease.lava.api.model.stats.RTCEngineAudioSendStats;
import com.netease.lava.api.model.stats.RTCEngineChannelStats;
import com.netease.lava.api.model.stats.RTCEngineSystemStats;
import com.netease.lava.api.model.stats.RTCEngineVideoRecvBweStats;
import com.netease.lava.api.model.stats.RTCEngineVideoRecvStats;
import com.netease.lava.api.model.stats.RTCEngineVideoSendBweStats;
import com.netease.lava.api.model.stats.RTCEngineVideoSendStats;
import com.netease.lava.api.model.stats.RTCNetworkStatus;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.base.util.Checker;
import com.netease.lava.base.util.FileUtil;
import com.netease.lava.base.util.LooperUtils;
import com.netease.lava.base.util.NativeLibLoader;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.base.util.SystemUtils;
import com.netease.lava.nertc.base.CommonUtil;
import com.netease.lava.nertc.base.device.DeviceUtils;
import com.netease.lava.nertc.base.encrypt.MD5;
import com.netease.lava.nertc.base.http.HttpStack;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.impl.audio.NERtcLavaAudioAdapter;
import com.netease.lava.nertc.impl.audio.RtcAudioProfileParam;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.impl.live.LiveTaskHelper;
import com.netease.lava.nertc.impl.video.RtcVideoFrame;
import com.netease.lava.nertc.interact.ChannelRequest;
import com.netease.lava.nertc.interact.RtcConfig;
import com.netease.lava.nertc.interact.RtcLogTrace;
import com.netease.lava.nertc.interact.RtcServerConfigParser;
import com.netease.lava.nertc.interact.UploadFileRequest;
import com.netease.lava.nertc.interact.UploadType;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.api.ApiEvent;
import com.netease.lava.nertc.reporter.channel.LoginEvent;
import com.netease.lava.nertc.reporter.channel.LogoutEvent;
import com.netease.lava.nertc.reporter.channel.ReLoginEvent;
import com.netease.lava.nertc.reporter.device.AudioDeviceEvent;
import com.netease.lava.nertc.reporter.device.DeviceStateEvent;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.reporter.network.FirstPacketDecodeEvent;
import com.netease.lava.nertc.reporter.network.FirstPacketRecvEvent;
import com.netease.lava.nertc.reporter.network.FirstPacketSentEvent;
import com.netease.lava.nertc.reporter.network.FirstRecvVideoFrameCompleteEvent;
import com.netease.lava.nertc.reporter.network.FirstVideoToRenderEvent;
import com.netease.lava.nertc.reporter.network.NetworkChangeEvent;
import com.netease.lava.nertc.reporter.statistic.StatisticAudioDeviceStats;
import com.netease.lava.nertc.reporter.statistic.StatisticBean;
import com.netease.lava.nertc.reporter.statistic.StatisticChannelStats;
import com.netease.lava.nertc.reporter.statistic.StatisticManager;
import com.netease.lava.nertc.reporter.statistic.StatisticRx;
import com.netease.lava.nertc.reporter.statistic.StatisticSystemInfo;
import com.netease.lava.nertc.reporter.statistic.StatisticTx;
import com.netease.lava.nertc.reporter.stats.StatsChangeEvent;
import com.netease.lava.nertc.sdk.NERtc;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcNetworkProxy;
import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.lava.nertc.sdk.NERtcParameters;
import com.netease.lava.nertc.sdk.NERtcVersion;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameObserver;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameRequestFormat;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioEffectOption;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioMixingOption;
import com.netease.lava.nertc.sdk.live.AddLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.DeleteLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamTaskInfo;
import com.netease.lava.nertc.sdk.live.UpdateLiveTaskCallback;
import com.netease.lava.nertc.sdk.stats.NERtcAudioRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcAudioSendStats;
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;
import com.netease.lava.nertc.sdk.stats.NERtcNetworkQualityInfo;
import com.netease.lava.nertc.sdk.stats.NERtcStats;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.stats.NERtcVideoRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcVideoSendStats;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoCallback;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoFrame;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.netease.lava.webrtc.CameraVideoCapturer;
import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.EglBase10;
import com.netease.lava.webrtc.EglBase14;
import com.netease.lava.webrtc.ForegroundMonitor;
import com.netease.lava.webrtc.HardwareVideoEncoder;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.NetworkMonitorAutoDetect;
import com.netease.lava.webrtc.RendererCommon;
import com.netease.lava.webrtc.TextureBufferImpl;
import com.netease.lava.webrtc.VideoFrame;
import com.netease.lava.webrtc.YuvConverter;
import com.netease.lava.webrtc.YuvHelper;
import com.netease.yunxin.report.sdk.event.AbsFrequencyEvent;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Engine facade: it keeps requested settings in public fields and forwards them to mRtcEngine when
 * one exists. Most calls return -501 while mRtcEngine is null.
 *
 * <p>
 * This class is the engine's event sink. Most engine events are logged, recorded for reporting,
 * and then forwarded to the app callbacks on the UI thread.
 *
 * <p>
 * Engine, stats and device callbacks land here. Most cache updates and app callbacks are posted to
 * the UI handler rather than run on the calling thread.
 */
public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver,
        ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback {
    /**
     * Possible values of mStatus. STATUS_LEAVEING is 4 and STATUS_REJOING is 5, so the numbers do
     * not follow the order of declaration. Code should compare against the names and never rely on
     * numeric ordering between states.
     */
    public static final int STATUS_NONE = 1;
    public static final int STATUS_JOINING = 2;
    public static final int STATUS_JOINED = 3;
    public static final int STATUS_REJOING = 5;
    public static final int STATUS_LEAVEING = 4;
    /**
     * Name of the audio dump file. startAudioDump places a file with this same name inside
     * mDumpPath, and release and uploadSdkInfo upload that directory only after a dump was
     * started.
     */
    public static final String AUDIO_DUMP_NAME = "nertc_audio.dump";

    /**
     * Channel configuration parsed from a successful join response. It is written on the misc
     * thread in joinChannelImpl and read on the UI thread by the posted join task,
     * updateServerParam and isServerRetryUseUp. joinChannelImpl and leaveChannel set it to null,
     * and the posted join task returns early when it finds it null.
     */
    public RtcConfig rtcConfig;

    /**
     * File name of the trace log. init creates this file inside the resolved mOption.logDir and
     * also passes its full path to the engine config.
     */
    public static final String LOG_NAME = "nertc_sdk.log";
    /**
     * Stats interval in milliseconds. It is passed to setStatsInterval before the first joinRoom
     * and again in reJoinInternal.
     */
    public static final int STATS_INTERVAL = 2000;
    public static final int STATS_REPORT_TIME = 60000;

    /**
     * App callback given to init. Events that exist only on NERtcCallbackEx are reached through
     * getCallbackEx and are skipped for a plain callback. releaseInternal sets this to null, so UI
     * tasks that run after release find no callback.
     */
    public NERtcCallback mCallback;
    // stats
    public NERtcStatsObserver mStatsObserver;

    /**
     * Optional network proxy. When it is non-null, joinChannelImpl copies its scheme, user name,
     * password, host and port into rtcConfig.networkProxy for each successful join response.
     * releaseInternal resets it to null.
     */
    public NERtcNetworkProxy mNetworkProxy = null;

    //媒体引擎对象
    public ILavaRtcEngine mRtcEngine;
    /**
     * Capturer that takes frames from pushExternalVideoFrame. createExternalCapturer creates it
     * and releaseExternalCapturer drops it; the public entry points do both while holding
     * mExternalLock. While it is non-null, switchCamera refuses to run.
     */
    public IVideoCapturer mExternalCapturer;
    /**
     * Set by setExternalVideoSource. While it is true, startLocalVideoInternal and
     * startVideoPreview create the external capturer, and stopLocalVideoInternal and
     * stopVideoPreview release it. initLava and releaseInternal reset it to false.
     */
    public boolean mIsExternalVideoSource;
    //跟librtc外部视频数据转换客户格式给引擎的变量
    public byte[] mExternalI420Buffer;  //缓存的i420外部帧，避免重复分配内存
    //音频数据回调过滤器
    public IAudioFrameFilter mAudioFrameFilter;

    //YUV数据处理变量
    public YuvConverter yuvConverter;
    /**
     * Direct buffer reused for texture frames that pushExternalVideoFrame converts to I420. It is
     * reallocated only when width*height*3/2 changes; for example, 1280x720 frames need 1382400
     * bytes.
     */
    public ByteBuffer byteBuffer;

    // rtc info
    //rtc房间信息
    public long mChannelId;
    /**
     * MD5 of the channel id, the uid and the current time in milliseconds, computed for each
     * successful join response. Because the time is included, two joins to the same channel by the
     * same uid get different ids. The value is handed to PluginManager.configReportInfo.
     */
    public String mSessionId;

    /**
     * State of the local user. joinChannel sets its userId. Its started, muted and preview flags
     * decide what onJoinRoom, the reconnect paths and media failover restart or re-mute.
     * clearAllUsers clears it in place rather than replacing it.
     */
    public RtcUserInfo mUserSelf = new RtcUserInfo();
    /**
     * Remote users keyed by uid. onUserJoin creates entries, and userLeave (from onUserLeave or
     * onSyncFinished) or clearAllUsers removes them. The subscribe flags stored here outlive
     * stream stop events, so a user's audio or video can be resubscribed when it starts again.
     */
    public LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
    /**
     * Uids the server has announced since the last join or sync; key and value are both the uid.
     * onSyncFinished treats any cached user missing from this set as gone and then clears it.
     * onJoinRoom also clears it at the start of each (re)join.
     */
    public LongSparseArray<Long> mUserServerTmp = new LongSparseArray<>();
    /**
     * Camera facing to use for the next start. switchCamera flips it only when the engine call
     * succeeds. Together with mLocalFrontPreviewMirror it decides whether the local view is
     * mirrored: only the front camera with mirroring enabled gives a mirrored view.
     */
    public boolean mFrontCamera = true;
    public boolean mLocalFrontPreviewMirror = true;
    /**
     * Read only by init, which copies it into the RTCEngineConfig and, when it is false, applies
     * the compat encoder preset and profile. A change made through setParameters after init has no
     * effect until the next init.
     */
    public boolean mHWEncode = false;
    public boolean mHWDecode = false;
    /**
     * Sent in the ChannelRequest and passed to setLiveStreamEnable before the first joinRoom. It
     * is set from key_publish_self_stream and reset to false by releaseInternal.
     */
    public boolean mLiveMode = false;
    // rtc params
    //rtc是否为多对多通话模式
    public boolean mMultiMode = true; // true: 多人模式， false: p2p模式
    /**
     * Copied into the engine config only by init, so key_data_encrypt_mode must be set before init
     * for it to matter.
     */
    public boolean mEncryptEnabled = false;

    /**
     * Server recording settings from setParameters. They are copied into RTCRecordParam before
     * joinRoom and sent with every login and relogin event. If any of the three boolean flags is
     * true, updateServerParam sets no STUN server.
     */
    public boolean mServerRecordAudio = false;
    public boolean mServerRecordVideo = false;
    public boolean mServerRecordSpeaker = false;
    public int mServerRecordMode;
    /**
     * Directory from ensureDumpDirectory, computed in init. startAudioDump writes there, and
     * release and uploadSdkInfo upload it only when mCalledAudioDump is set.
     */
    public String mDumpPath;

    /**
     * When non-null, replaces the first turn list of the join response with this one address. It
     * comes from key_media_server_uri or, if still null at join time, from the compat config.
     * releaseInternal clears it.
     */
    public String mForceMediaServer;
    /**
     * Server address chosen by the last updateServerParam call. It is reported in login and
     * relogin events.
     */
    public String mMediaServer;
    /**
     * Token from the join response, passed to the live stream task helpers together with
     * mChannelId.
     */
    public String mRoomServerToken;

    public String mAppkey;

    /**
     * When non-empty, joinChannelImpl sends it as the X-Forwarded-For header of the channel
     * request. It is set from key_dispatcher_forwarded_ip.
     */
    public String forwardIP;

    /**
     * Options given to init. A null option is replaced by a default NERtcOption, and its logDir
     * field is overwritten with the resolved log directory that release and uploadSdkInfo later
     * upload.
     */
    public NERtcOption mOption;
    /**
     * Raw parameters from the last setParameters call. printParams logs each key during init.
     */
    public RtcParameters mRtcParameters;
    //摄像头未启动时缓存的摄像头参数
    public RtcCameraParam mCameraParam;

    /**
     * Whether onJoinRoom starts camera video on a first join. enableLocalVideo stores it even
     * outside a channel so it applies at the next join. After a failover, mHasFailOver blocks this
     * flag and only video already marked started is restarted.
     */
    public boolean mAutoStartVideo = false;
    /**
     * Whether onJoinRoom starts local audio on a first join; true by default and restored to true
     * by releaseInternal. enableLocalAudio stores it even when not joined.
     */
    public boolean mAutoStartAudio = true;
    /**
     * When true, remote audio is subscribed as soon as a user's audio starts or a connection is
     * restored, even for users never subscribed explicitly. It is set by
     * subscribeAllRemoteAudioStreams and key_auto_subscribe_audio.
     */
    public boolean mAutoSubscribeAudio = true;
    /**
     * Bluetooth SCO setting passed to the engine right before the first joinRoom of each join. It
     * is set from key_audio_bluetooth_sco.
     */
    public boolean mAudioBluetoothSCO = true;
    /**
     * -1 means no scenario has been set.
     *
     * <p>
     * -1 means no explicit scenario; setAudioProfile also resets it to -1 when both profile and
     * scenario are 0.
     */
    public int mAudioScenario = -1;
    /**
     * Scenario implied by the channel profile: 2 after setChannelProfile(1), otherwise -1.
     * getAudioScenario falls back to it only while mAudioScenario is -1.
     */
    public int mAudioScenarioWhitChannelProfile = -1; //当频道场景变化为直播模式时，比如自动调整使用高品质音乐场景

    /**
     * Set in onUserLeave to !mMultiMode, so it is true only in p2p mode. onUserJoin and
     * joinChannel clear it. While it is true, a non-zero onDisconnect is handled as a channel
     * close with 30207 instead of a reconnect.
     */
    public boolean mUserLeaveOnP2P = false;
    /**
     * Set when a rejoin starts and cleared by joinChannel. While it is true, onJoinRoom ignores
     * mAutoStartVideo and mAutoStartAudio and restarts only streams whose started flag is already
     * set.
     */
    public boolean mHasFailOver = false;
    /**
     * Gates both audio level callbacks; while false, onPlayoutAudioLevelStats and
     * onRecordingAudioLevelStats post nothing. enableAudioVolumeIndication sets it.
     */
    public boolean mIsAudioLevelCallback = false;
    /**
     * Log trace info from the join response. When present at release, the log directory, and the
     * dump directory if a dump was started, are uploaded with its cid and uid.
     */
    public RtcLogTrace mRtcLogTrace = null;
    /**
     * Set by startAudioDump. It decides whether release and uploadSdkInfo also upload the dump
     * directory.
     */
    public boolean mCalledAudioDump = false;
    /**
     * Last value accepted by setPlayoutDeviceMute; it changes only when the engine returns 0.
     * isPlayoutDeviceMute returns it without asking the engine.
     */
    public boolean mPlayoutMute = false;
    /**
     * Last value accepted by setRecordDeviceMute; it changes only when the engine returns 0.
     * isRecordDeviceMute returns it without asking the engine.
     */
    public boolean mRecordMute = false;
    /**
     * Compat settings converted from the join response. When set, their audio, video and QoS parts
     * are applied before joinRoom. Any of AEC, AGC or NS that the app has disabled is forced to
     * type 0.
     */
    public RTCCompatParam mCompatParam;
    /**
     * Telephony service and call-state listener. initLava registers them and releaseInternal
     * unregisters them with LISTEN_NONE. Local audio is stopped while a phone call is off hook and
     * restarted after the call ends.
     */
    public TelephonyManager mTelephonyManager;
    public MyPhoneStateListener myPhoneStateListener;

    /**
     * Copied into the encoder configure as simulcast each time local video starts, so a change
     * applies only from the next start.
     */
    public boolean mEnableDualStream = true;
    /**
     * Passed to setVideoPubMode before the first joinRoom. It is set from key_video_send_mode.
     */
    public int mVideoPubMode = 1;

    /**
     * It also picks the degradation when the video config has no preference: profile 0 gives
     * degradation 3 and profile 1 gives 2.
     */
    public int mChannelProfile = 0;// 频道场景,由于直播模式可能会改变默认的音频配置，所以这里也需要记录

    /**
     * Built before the first joinRoom of a join. reJoinInternal and ReconnectRunnable reuse it
     * unchanged: reJoinInternal passes it to setRecordParam again, and ReconnectRunnable leaves it
     * as set.
     */
    public RTCRecordParam mRecordParam;

    /**
     * App switches for echo cancellation, gain control and noise suppression. init applies them
     * through setCompat, the join path through the compat param, and setParameters pushes a change
     * straight to a running engine.
     */
    public boolean mIsEnableAEC = true;
    public boolean mIsEnableAGC = true;
    public boolean mIsEnableNS = true;
    /**
     * External audio mix flag. initLava and setParameters pass it to the engine.
     */
    public boolean mIsAudioMix = false;
    /**
     * Result of the emulator check in init. It is sent with login events.
     */
    public boolean mIsEmulator = false;
    public int oldRole = -1;
    /**
     * Last input and output device names reported by reportAudioDeviceChange. A new event is sent
     * only when the derived name differs. Both start as null, so the first non-null name derived
     * is reported.
     */
    public String audioInputDevice = null;
    public String audioOutputDevice = null;

    /**
     * Holder-class idiom: the instance is created, and the native library loaded, the first time
     * getInstance reads this field.
     */
    public static class SingletonHolder {
        public static NERtcImpl instance = new NERtcImpl();
    }

    /**
     * Loads the native library before any engine object can be created. It runs once because only
     * SingletonHolder constructs this class.
     */
    private NERtcImpl() {
        NativeLibLoader.loadLibrary("nertc_sdk");
    }

    public static NERtcImpl getInstance() {
        return NERtcImpl.SingletonHolder.instance;
    }

    /**
     * Creates the engine with this object as its sink, attaches the stats and audio device
     * observers, unmutes both audio devices, and resets per-session fields. init calls it on the
     * main thread. If creation returns null, the resets and registrations below still run, and
     * later calls see a null engine and return error codes.
     */
    private void initLava( Context context, RTCEngineConfig config)
    {
        mRtcEngine = ILavaRtcEngine.create(context, config, this);
        if (mRtcEngine != null) {
            mRtcEngine.setStatsObserver(this);
            mRtcEngine.setAudioDeviceObserver(this);
            mRtcEngine.setRecordDeviceMute(false);
            mRtcEngine.setPlayoutDeviceMute(false);

            mRtcEngine.setIsAudioMix(mIsAudioMix);
        }
        // A fresh StatisticManager per init. dealLeaveRoom and onSystemStats commit to it.
        mStatisticManager = new StatisticManager();
        // Registers this object for connection-type changes; releaseInternal removes the observer
        // and stops monitoring.
        NetworkMonitor.getInstance().addObserver(this);
        NetworkMonitor.getInstance().startMonitoring(context);
        // Leftover renderers and users from an earlier session are released before the new engine
        // is used.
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

        // Only call-state changes are requested from the telephony service; MyPhoneStateListener
        // handles them.
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        myPhoneStateListener = new MyPhoneStateListener();
        mTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }


    /**
     * Releases the local renderer and each remote renderer, then drops the remote entries. The
     * local entry is cleared in place, not removed. mUserServerTmp is emptied as well, so a later
     * sync starts from nothing.
     */
    private void clearAllUsers()
    {
        Trace.i("NERtcImpl", "clearAllUsers");
        clearUser(mUserSelf);
        int size = mUserSparseArray.size();
        for (int i = 0; i < size; i++) {
            RtcUserInfo userInfo = mUserSparseArray.valueAt(i);
            clearUser(userInfo);
        }
        mUserSparseArray.clear();
        mUserServerTmp.clear();
    }

    /**
     * A null user is ignored. releaseRender may block until the UI thread has released the view,
     * so the user's state is cleared only after its renderer is released.
     */
    private void clearUser(RtcUserInfo userInfo)
    {
        if (userInfo == null) {
            return;
        }
        releaseRender(userInfo.videoRender);
        userInfo.clear();
    }

    // engine error codes are mapped into the 30000+ range
    private int engineCodeToRtcCode( int engineCode) {
        // Only 0 passes through unchanged. Any other code loses its sign and is moved into the
        // 30000 range: -204 and 204 both become 30204, and -5 becomes 30005.
        if (engineCode == 0) {
            return 0;
        } else {
            return 30000 + Math.abs(engineCode);
        }
    }

    /**
     * Prefers the app's external files directory "dump" and falls back to a private internal
     * "dump" directory when getExternalFilesDir returns null. It then adds a subfolder named from
     * the app key when CommonUtil gives one. The path is returned whether or not mkdirs succeeded.
     */
    private String ensureDumpDirectory(String appKey) {
        File dumpLogRoot = GlobalRef.applicationContext.getExternalFilesDir("dump");
        if (dumpLogRoot == null) {
            dumpLogRoot = GlobalRef.applicationContext.getDir("dump", Context.MODE_PRIVATE);
        }
        String fileName = CommonUtil.getAppKeyFileName(appKey);
        if (fileName != null) {
            dumpLogRoot = new File(dumpLogRoot, fileName);
        }
        if (!dumpLogRoot.exists()) {
            dumpLogRoot.mkdirs();
        }
        return dumpLogRoot.getAbsolutePath();
    }

    /**
     * A non-empty app-supplied path wins. If resolving it throws, protocolPath stays null and the
     * default is used: external "log" directory, internal "log" directory as fallback, then a
     * per-appkey subfolder. This method does not create the directory; createTrace asks FileUtil
     * to create the file path.
     */
    private String ensureLogDirectory( String protocolLogPath, String appKey) {
        String protocolPath = null;
        try {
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

    /**
     * A failure to create the log path is only logged, and tracing is still set up. The order is:
     * create the trace, set its level filter mapped from the SDK log level, then point it at the
     * file.
     */
    private void createTrace( String logPath, int level) {
        boolean result = FileUtil.createFilePath(null, logPath);
        if (!result) {
            Log.e("NERtcImpl", "Create log file failed ,  path is : " + logPath);
        }
        Trace.CreateTrace();
        Trace.setTraceFilter(Trace.LavaLevelToTraceLevel(level));
        Trace.setTraceFile(logPath, false);
    }

    /**
     * Called as the last step of releaseInternal, so the "release finish" line is still written to
     * the log.
     */
    private void disposeTrace()
    {
        Trace.ReturnTrace();
    }

    /**
     * Extended events are dropped silently when the app passed a plain NERtcCallback.
     */
    private NERtcCallbackEx getCallbackEx() {
        if (mCallback instanceof NERtcCallbackEx) {
            return (NERtcCallbackEx) mCallback;
        } else {
            return null;
        }
    }

    /**
     * An explicit scenario from setAudioProfile wins. Without one, the channel-derived scenario is
     * used, and with neither the result is 0. Example: mAudioScenario -1 and
     * mAudioScenarioWhitChannelProfile 2 give 2; mAudioScenario 1 gives 1 whatever the channel
     * profile.
     */
    private int getAudioScenario() {
        if (mAudioScenario == -1 && mAudioScenarioWhitChannelProfile == -1) {
            return 0;
        }
        if (mAudioScenario == -1) {
            return mAudioScenarioWhitChannelProfile;
        }
        return mAudioScenario;
    }


    // rtc音频任务
    //配音和耳返相关
    public RtcAudioTask mAudioMixingTask;
    // audio ear back
    public RtcAudioTask mAudioEarBackTask;
    /**
     * Effect tasks keyed by the app's effect id. Each task keeps the engine taskId plus its loop
     * and volume settings, so pause, resume, volume and end-of-play events can find it.
     */
    public LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>(); //缓存的音效数据，避免重复创建和删除混音任务

    /**
     * Number of reconnect attempts allowed per join. isServerRetryUseUp compares tryCount against
     * it.
     */
    public static final int MIN_RETRY_JOIN_COUNT = 3;
    public static final int REJOIN_COUNT = 3;

    /**
     * Keeps one render object bound to at most one user. If render is bound to the local user
     * while the target uid differs, or to another remote user, that binding is removed from the
     * engine and the cache before the caller rebinds it. The loop stops at the first remote match.
     */
    private void checkRender(IVideoRender render, long userId) {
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

    /**
     * Does nothing when a capturer already exists. It sizes the capturer from the camera publish
     * profile through getVideoFrameByProfile; for example, profile 2 gives 640x360 at 30 fps. It
     * also turns off mirroring on the local view.
     */
    private void createExternalCapturer()
    {
        if (mExternalCapturer == null) {
            mExternalCapturer = mRtcEngine.createExternalVideoCapturer();
            RtcVideoFrame frame = getVideoFrameByProfile(mUserSelf.videoPubProfile);
            mExternalCapturer.setFormat(frame.width, frame.height, frame.fps);
            if (mUserSelf.videoRender != null) {
                mUserSelf.videoRender.setMirror(false);
            }
        }
    }

    /**
     * Engine tasks are removed when an engine exists. The cached mixing, effect and ear-back tasks
     * are dropped either way, so no taskId from an earlier session is reused.
     */
    private void clearAudioMixingTask() {
        if (mRtcEngine != null) {
            mRtcEngine.removeMixTaskAll();
        }
        mAudioEffectTasks.clear();
        mAudioMixingTask = null;
        mAudioEarBackTask = null;
    }

    /**
     * Without a video config, only the profile is set and the engine defaults apply to the rest.
     * Degradation mapping by preference ordinal: 1 gives 1, 2 gives 2, any other non-zero value
     * gives 3, and 0 depends on the channel profile.
     */
    private RTCVideoEncoderConfigure getVideoEncodeConfigure() {
        RTCVideoEncoderConfigure configure = new RTCVideoEncoderConfigure();
        configure.setProfile(getVideoProfile());
        NERtcVideoConfig videoConfig = mUserSelf.videoConfig;
        if (videoConfig != null) {
            configure.setFramerate(videoConfig.frameRate.getValue());
            configure.setMinFrameRate(mUserSelf.videoConfig.minFramerate);
            configure.setBitrate(mUserSelf.videoConfig.bitrate);
            configure.setMinBitrate(mUserSelf.videoConfig.minBitrate);
            configure.setSimulcast(mEnableDualStream);
            switch (mUserSelf.videoConfig.degradationPrefer.ordinal()) {
                case 0: {
                    // the channel profile decides the degradation when none is preferred
                    if (mChannelProfile == 0) {
                        // Channel profile 0 gives degradation 3 and channel profile 1 gives 2. Any
                        // other channel profile leaves degradation unset on the configure.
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

    /**
     * Maps a publish profile to the capture size used by the external capturer. Profile 1 gives
     * 320x240 at 15 fps, 2 gives 640x360, 4 gives 1920x1080, and any other value gives 1280x720;
     * all but profile 1 use 30 fps.
     */
    private RtcVideoFrame getVideoFrameByProfile(int profile) {
        RtcVideoFrame frame = new RtcVideoFrame();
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
        // -1 means no screen capture. startScreenCapture stores screenProfile+2 here, so screen
        // profile 0 maps to video profile 2 (640x360) and screen profile 2 maps to 4 (1920x1080).
        int screenProfile = mUserSelf.screenProfile;
        return screenProfile == -1 ? mUserSelf.videoPubProfile : screenProfile;
    }

    /**
     * Accepts either an EGL14 or an EGL10 context from NERtcOption.eglContext. Anything else,
     * including null, gives null, and the engine config then has no app shared context.
     */
    private EglBase.Context getEglBaseContext( Object eglContext) {
        if (eglContext instanceof EGLContext) {
            return new EglBase14.Context((EGLContext) eglContext);
        }else if (eglContext instanceof javax.microedition.khronos.egl.EGLContext) {
            return new EglBase10.Context((javax.microedition.khronos.egl.EGLContext) eglContext);
        }
        return null;
    }

    /**
     * With a usable turn list, it allows retries while tryCount is below MIN_RETRY_JOIN_COUNT:
     * counts 0, 1 and 2 allow a retry, and 3 or more stop. Without a config or any turn address it
     * reports the retries as used up, so callers disconnect instead of retrying.
     */
    private boolean isServerRetryUseUp() {
        if (rtcConfig != null && !rtcConfig.turn.isEmpty() && !rtcConfig.turn.get(0).isEmpty()) {
            return tryCount >= MIN_RETRY_JOIN_COUNT;
        }
        Trace.e("NERtcImpl", "check server retry use up err , rtcConfig : " + rtcConfig);
        return true;
    }

    private boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * Renderer init runs on the main thread. From any other thread this call blocks until the UI
     * thread has finished it.
     */
    private void initRender( long uid, IVideoRender videoRender) {
        if (!isMainThread()) {
            ThreadUtils.runOnUiThreadBlocking(() -> {
                initRenderInternal(uid, videoRender);
            });
        } else {
            initRenderInternal(uid, videoRender);
        }
    }

    /**
     * Only NERtcVideoView needs setup here. mIsInited stops a view from being initialized twice
     * against the engine's shared EGL context, and releaseRenderInternal clears it so the view can
     * be initialized again. Each view gets a NERtcRendererEvents bound to uid, which writes render
     * fps back into the user cache.
     */
    private void initRenderInternal( long uid, IVideoRender videoRender) {
        if (!(videoRender instanceof NERtcVideoView)) {
            return;
        }
        NERtcVideoView videoView = (NERtcVideoView) videoRender;
        if (videoView.mIsInited) {
            // renderer already init so we just return
            return;
        }
        videoView.setReportFpsInterval(FPS_REPORT_INTERVAL);
        videoView.init(mRtcEngine.getEglSharedContext(), new NERtcRendererEvents(uid));
        videoView.mIsInited = true;
    }

    /**
     * Interval in milliseconds between render fps reports from NERtcVideoView.
     */
    public static final long FPS_REPORT_INTERVAL = 6000L; // ms

    /**
     * True only with an engine while joined or rejoining. JOINING, LEAVEING and NONE all give
     * false, so calls gated by this return -700 in those states.
     */
    private boolean isValidStatus() {
        if (mRtcEngine == null || (mStatus != STATUS_JOINED && mStatus != STATUS_REJOING)) {
            return false;
        }
        return true;
    }

    /**
     * Runs on the UI thread. Besides onDisconnect it reports state Disconnected (1). Reason 30207
     * maps to reason 2, labelled ChannelClosed; 30206 maps to 3, ServerKicked; any other reason
     * maps to 4, TimeOut.
     */
    private void callOnDisconnect( int reason) {
        ThreadUtils.runOnUiThread(() -> {
            if (mCallback != null) {
                Trace.i("NERtcImpl", "call onDisconnect reason: " + reason);
                mCallback.onDisconnect(reason);
            }
            int state = 4;
            if (reason == 30207) {
                state = 2;
            } else if (reason == 30206) {
                state = 3;
            }
            postConnectStateChange(1, state);
        });
    }

    /**
     * Runs the emulator check during init and logs how long it took. The result is sent with login
     * events.
     */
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




    /**
     * Removes a pending post and drops the runnable. The next postReconnectRunnable then creates a
     * new instance, and mReconnectStartTime goes back to 0. Nothing happens when no runnable
     * exists.
     */
    private void clearReconnectRunnable() {
        if (mReconnectRunnable != null) {
            Trace.i("NERtcImpl", "clear reconnectRunnable");
            removeCallbacksOnUI(mReconnectRunnable);
            mReconnectRunnable = null;
            mReconnectStartTime = 0;
        }
    }

    /**
     * Fills encode settings for a resolved audio profile. Profile 1: samplerate 1, max bitrate
     * 20000. Profile 2: 1 and 32000. Profile 3: 2 and 32000. Profile 4: 2 and 64000, stereo.
     * Profile 5: 2 and 64000. Profile 6: 2 and 128000, stereo. Any other value leaves param
     * unchanged, and stereo flags are only set here, never cleared.
     */
    private void getAudioProfileParam(int profile, RtcAudioProfileParam param) {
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

    /**
     * Both null gives a new default profile built like scenario 0 with profile 2. A null explicit
     * profile uses the channel-derived one. An explicit profile flagged default also yields to the
     * channel-derived one when that exists. Any other explicit profile is returned as is.
     */
    private RtcAudioProfileParam getAudioProfile() {
        RtcAudioProfileParam profile = mAudioProfile;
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

    /**
     * Set by setAudioProfile and null until then; releaseInternal sets it back to null.
     */
    public RtcAudioProfileParam mAudioProfile;
    // 用于在setChannelProfile设置为直播模式的时候改变默认音乐配置
    public RtcAudioProfileParam mAudioProfileWhitChannelProfile;

    //模块状态
    /**
     * The status is read from several threads. 1 is set by init, 2 by joinChannel, 3 means in
     * channel, and 4 is set by leaveChannel.
     *
     * <p>
     * volatile makes a write visible to other threads that read the status.
     */
    public volatile int mStatus;
    /**
     * Time the current reconnect round started, used only to log how long a failed rejoin took.
     * clearReconnectRunnable resets it to 0.
     */
    public long mReconnectStartTime;
    /**
     * Single reusable reconnect task. postReconnectRunnable removes any pending post of it before
     * posting again, so repeated disconnects queue at most one rejoin.
     */
    public Runnable mReconnectRunnable;
    // 重连是否设置为挂断
    public volatile boolean mFailOverLeave = false;

    /**
     * Local media is stopped only for a normal leave (reason 0). Every pending task on mUIHandler
     * is removed, including queued user events and any reconnect post. With notify, the app gets
     * onLeaveChannel and a Disconnected state: 30207 maps to reason 2, 30206 to 3, and any other
     * reason to 1 (LeaveChannel).
     */
    private void dealLeaveRoom( int reason, boolean notify) {
        LogoutEvent.commit(reason);
        // Status goes back to NONE before anything else, so joinChannel is accepted again right
        // after this call.
        mStatus = STATUS_NONE;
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
        // The statistics collected so far are committed, and the round counter restarts for the
        // next session.
        mStatisticManager.commit();
        mStatisticIndex = 0;
        clearAllUsers();
        mUIHandler.removeCallbacksAndMessages(null);
        if (notify) {
            if (mCallback != null) {
                mCallback.onLeaveChannel(reason);
            }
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

    //跟librtc外部视频数据输入相关的变量
    public final Object mExternalLock = new Object(); //pushExternalVideoFrame锁

    /**
     * Index used to pick the next turn server. Each updateServerParam call advances it, and it
     * wraps through the list by modulo. joinChannelImpl resets it to 0.
     */
    public int tryServerIndex = 0;
    /**
     * Reconnect attempts in the current join. ReconnectRunnable increments it, joinChannelImpl and
     * a successful onJoinRoom reset it to 0, and isServerRetryUseUp compares it with
     * MIN_RETRY_JOIN_COUNT.
     */
    public int tryCount = 0;

    /**
     * Main-looper handler created in init. postOnUI does nothing while it is null, so callbacks
     * raised before init are dropped.
     */
    public Handler mUIHandler;
    /**
     * Set by onAudioDeviceChanged to true for devices 1 and 3 and false for 0 and 2, then passed
     * to setEarphone. restorePhone skips the speaker toggle while it is true.
     */
    public boolean mIsWiredHead;
    /**
     * Handler for GL work on external or filtered frames. The video callback creates it on a new
     * "NERtcGLThread" thread; pushExternalVideoFrame creates it on the calling thread's looper.
     * releaseExternalCapturer quits the looper only in the first case.
     */
    public Handler mEglHandler;

    /**
     * Foreground observer registered in init and removed in releaseInternal; it only logs changes.
     */
    public ForegroundMonitor.Observer foregroundOb = new ForegroundMonitor.Observer() {
        @Override
        public void onForegroundChanged(boolean bForeground) {
            Trace.i("NERtcImpl", "onForegroundChanged: " + bForeground);
        }
    };

    /**
     * Pbuffer EGL context created on the mEglHandler thread the first time the video callback
     * runs. It shares the engine's EGL context and is made current there, so the app callback can
     * work with the frames' GL textures.
     */
    public EglBase mEglBase;

    /**
     * User count last applied by setStatsLogFrequency. joinChannel sets it to 0, which forces a
     * new frequency on the first stats round.
     */
    public int mStatsLogUserCount = 0;
    public StatisticManager mStatisticManager;

    /**
     * Number of stats rounds since the last commit. onSystemStats commits and resets it every 30
     * rounds.
     */
    public int mStatisticIndex;
    /**
     * Bean that collects one stats round. The stats callbacks write into it, and onSystemStats
     * closes the round and starts a new bean. It is null after initLava until onSystemStats or
     * onVideoSendBweStats creates one, and most stats arriving before that are dropped.
     */
    public StatisticBean mStatisticCur;
    /**
     * Event timestamp at which the network went to CONNECTION_NONE, or 0. The next change to any
     * other type reports the outage with this time.
     */
    public long mPreConnectionTimeMs;
    // 加入房间时的时间戳
    public long mCallJoinTimeMs;
    /**
     * Time from joinChannel to the end of the HTTP channel request. It is reported with login
     * events.
     */
    public long mSignalTimeElapsed;
    /**
     * Previous telephony call state. MyPhoneStateListener compares against it and passes it to
     * restorePhone.
     */
    public int mPhoneState = TelephonyManager.CALL_STATE_IDLE;

    /**
     * Called with mStatus already JOINING. It reports Connecting (2) with reason JoinChannel (5),
     * then makes the blocking HTTP request on the misc thread. On success it stores the parsed
     * config and posts engine setup and joinRoom to the UI thread; the result then arrives in
     * onJoinRoom. On failure it sets mStatus to NONE and reports onJoinChannel with 408, 500 or
     * the server's code, then Failed (5) with reason RequestChannelFailed (10).
     */
    private void joinChannelImpl(final String channelName, final String userToken, final long uid) {
        postConnectStateChange(2, 5);
        // joinRoom and the reconnect paths read GlobalRef.localUid rather than this argument, so
        // it is stored globally first.
        GlobalRef.localUid = uid;
        tryServerIndex = 0;
        tryCount = 0;
        // Cleared before the request so a config from an earlier join cannot be used. The posted
        // join task returns early while it is null.
        rtcConfig = null;
        ChannelRequest request = new ChannelRequest(channelName, userToken, uid, mAppkey, mMultiMode,
                mLiveMode, getAudioScenario(), mChannelProfile);
        SharedThread.getMisc().getHandler().post(() -> {
            int statusCode = 0;
            // The connection type is read once. It is sent with the request and, on failure, with
            // the login event.
            final NetworkMonitorAutoDetect.ConnectionType networkType = NetworkMonitor.getInstance().getCurrentConnectionType();

            HttpStack.HttpStackResponse stackResponse = null;
            HashMap<String, String> header = new HashMap<>();
            if (!TextUtils.isEmpty(forwardIP)) {
                header.put("X-Forwarded-For", forwardIP);
            }
            // Blocks this misc thread for up to 5000 ms. The X-Forwarded-For header is added only
            // when forwardIP is set.
            stackResponse = request.doPost(GlobalRef.applicationContext, networkType, header, 5 * 1000);

            // signal elapsed for signal joinChannel.
            mSignalTimeElapsed = System.currentTimeMillis() - mCallJoinTimeMs;

            // A null response becomes 408 and a non-200 HTTP status becomes 500. Both leave
            // mStatus at NONE so the app can call joinChannel again.
            if (stackResponse == null) {
                Trace.e("NERtcImpl", "joinChannel request error response is null ");
                statusCode = 408;
                mStatus = STATUS_NONE;
            } else {
                Trace.i("NERtcImpl", "joinChannel response: " + stackResponse.toString());

                if (stackResponse.code != 200) {
                    Trace.e("NERtcImpl", "joinChannel request error http failed -> " + stackResponse.code);
                    statusCode = 500;
                    mStatus = STATUS_NONE;
                } else {
                    RtcServerConfigParser configParser = null;

                    try {
                        configParser = new RtcServerConfigParser(stackResponse.result);
                    } catch (Exception e) {
                        String errInfo = e.getMessage();
                        Trace.e("NERtcImpl", "joinChannel response parse failed " + errInfo);
                    }

                    // Only a parsed body whose own code is 200 counts as success. If parsing
                    // throws, configParser stays null and the failure branch reports 500.
                    if (configParser != null && configParser.getCode() == 200) {
                        rtcConfig = configParser.getConfig();
                        long now = System.currentTimeMillis();
                        // estimate the server start time from the request timestamps
                        final long startServer = rtcConfig.t3 + ((now - rtcConfig.t1) - (rtcConfig.t3 - rtcConfig.t2)) / 2;
                        PluginManager.setServerStartTime(startServer);
                        mChannelId = rtcConfig.channel;
                        GlobalRef.channelId = mChannelId;
                        mRoomServerToken = rtcConfig.roomServerToken;
                        // The id changes on every join because the current time is part of the
                        // hashed string.
                        mSessionId = MD5.md5(String.valueOf(rtcConfig.channel) + uid + System.currentTimeMillis());
                        PluginManager.configReportInfo(mSessionId, rtcConfig.channel, uid);
                        // The uid is stored on the config so later code reads it from there, and
                        // encrypt_type is forced to 0.
                        rtcConfig.userId = uid;
                        rtcConfig.encrypt_type = 0;

                        if (mNetworkProxy != null) {
                            RtcConfig.NetworkProxy proxy = new RtcConfig.NetworkProxy();
                            proxy.scheme = mNetworkProxy.scheme;
                            proxy.userName = mNetworkProxy.userName;
                            proxy.userPassword = mNetworkProxy.userPassword;
                            proxy.host = mNetworkProxy.host;
                            proxy.port = mNetworkProxy.port;
                            rtcConfig.networkProxy = proxy;
                        }

                        // Converted only when an engine exists; without one, mCompatParam becomes
                        // null. When the response has no compat string, the value left by initLava
                        // or an earlier join stays.
                        if (StringUtils.isNotEmpty(rtcConfig.compat)) {
                            mCompatParam = mRtcEngine != null ? mRtcEngine.convertCompatParam(rtcConfig.compat) : null;
                        }

                        // force media server for testing
                        if (null == mForceMediaServer && Compat.contains(CompatibleKey.KEY_NET_SERVER_TURN)) {
                            mForceMediaServer = Compat.adaptString(CompatibleKey.KEY_NET_SERVER_TURN, null);
                        }

                        // The forced server replaces the whole first turn list with one entry, so
                        // the modulo in updateServerParam picks it on every attempt.
                        if (mForceMediaServer != null) {
                            rtcConfig.turn.get(0).clear();
                            rtcConfig.turn.get(0).add(mForceMediaServer);
                            Trace.w("NERtcImpl", "force set media server for test , server " + mForceMediaServer);
                        }

                        // Kept for release, which uploads logs tagged with this trace's cid and
                        // uid.
                        if (rtcConfig.logTrace != null) {
                            mRtcLogTrace = rtcConfig.logTrace;
                        }


                        // This is skipped when the engine was released, or the channel was left,
                        // before the UI thread ran it.
                        postOnUI(() -> {
                            // Runs on the UI thread. If release nulled the engine or leaveChannel
                            // nulled rtcConfig after the request finished, the join stops here
                            // without calling joinRoom.
                            if (mRtcEngine == null || rtcConfig == null) {
                                return;
                            }
                            // For a first join tryServerIndex is 0, so this picks the first turn
                            // address and advances the index to 1.
                            updateServerParam();
                            //加载 relay 服务信息
                            if (rtcConfig.relayAddrs != null && rtcConfig.relayToken != null) {
                                // The relay token is the user name and "<uid>/<channelId>" is the
                                // password. Each address without a "turn:" prefix gets one, so
                                // "host:3478" becomes "turn:host:3478".
                                RTCIceServerParam paramRelay = new RTCIceServerParam();
                                paramRelay.setUsername(rtcConfig.relayToken);
                                paramRelay.setPassword(uid + "/" + mChannelId);
                                List<String> urls = new ArrayList<>();
                                for (String addr : rtcConfig.relayAddrs) {
                                    if (!addr.startsWith("turn:")) {
                                        addr = "turn:" + addr;
                                    }
                                    urls.add(addr);
                                }
                                paramRelay.setUrls(urls);
                                mRtcEngine.updateRelayServerURL(paramRelay);
                            }

                            // The record settings are kept in mRecordParam so reJoinInternal can
                            // send the same values again.
                            mRecordParam = new RTCRecordParam();
                            mRecordParam.setHost(mServerRecordSpeaker);
                            mRecordParam.setRecordType(mServerRecordMode);
                            mRecordParam.setSupportAudioRecord(mServerRecordAudio);
                            mRecordParam.setSupportVideoRecord(mServerRecordVideo);
                            mRecordParam.setCaller(false);
                            mRecordParam.setLayout(null);

                            mRtcEngine.setRecordParam(mRecordParam);
                            // The stats interval is set before joinRoom so stats for this session
                            // arrive every STATS_INTERVAL.
                            mRtcEngine.setStatsInterval(STATS_INTERVAL);

                            if (rtcConfig.srtp != null) {
                                // The SRTP setting from the response is passed on only when the
                                // response contains one.
                                mRtcEngine.setEncrypt(rtcConfig.srtp);
                            }

                            // set live or video conference
                            mRtcEngine.setLiveStreamEnable(mLiveMode);
                            // The channel profile, live mode and video pub mode are sent only
                            // here, before the first joinRoom. The reconnect paths do not send
                            // them again.
                            mRtcEngine.setChannelProfile(mChannelProfile);
                            mRtcEngine.setVideoPubMode(mVideoPubMode);

                            // 音频参数兼容
                            if (mCompatParam != null) {
                                // The server's audio compat is applied, but AEC, AGC or NS is
                                // switched off (type 0) when the app disabled it with
                                // setParameters.
                                RTCAudioProcessingParam audioParam = mCompatParam.getAudioCompat();
                                if (!mIsEnableAEC) {
                                    audioParam.setAecType(0);
                                }
                                if (!mIsEnableAGC) {
                                    audioParam.setAgcType(0);
                                }
                                if (!mIsEnableNS) {
                                    audioParam.setNsType(0);
                                }
                                mRtcEngine.setAudioProcessingParam(audioParam);
                                mRtcEngine.setVideoCompatParam(mCompatParam.getVideoCompat());
                                mRtcEngine.setQosCompatParam(mCompatParam.getQosCompat());
                            }

                            mRtcEngine.setAudioBlueToothSCO(mAudioBluetoothSCO);
                            // The channel id and uid are passed both as numbers and as strings.
                            // The last argument is true in p2p mode.
                            int code = mRtcEngine.joinRoom(mChannelId, String.valueOf(mChannelId), GlobalRef.localUid, String.valueOf(GlobalRef.localUid), !mMultiMode);
                            // A synchronous failure is reported as onJoinChannel with
                            // 30000+|code|, followed by Failed (5) with reason JoinChannelFailed
                            // (11), but only when an app callback is set.
                            if (code != 0) {
                                if (mCallback != null) {
                                    Trace.e("NERtcImpl", "joinRoom failed : " + code);
                                    mCallback.onJoinChannel(engineCodeToRtcCode(code), mChannelId, 0);
                                    postConnectStateChange(5, 11);
                                }
                            } else {
                                // keep audio filter with user's hope.
                                if (mAudioFrameFilter != null) {
                                    // leaveChannel detaches the audio frame filter from the
                                    // engine, so the cached filter is attached again after each
                                    // successful joinRoom.
                                    mRtcEngine.setAudioFrameFilter(mAudioFrameFilter);
                                }
                                if (mUserSelf != null) {
                                    // Marks the speaker as on, so reconnects call
                                    // setSpeakerphoneOn(true) unless the app changes it later with
                                    // setSpeakerphoneOn.
                                    mUserSelf.isSpeakerphoneOn = true;
                                }
                            }
                        });

                    } else {
                        // Each branch below ends with statusCode equal to the server's code, so
                        // 500 remains only when the body could not be parsed.
                        mStatus = STATUS_NONE;
                        statusCode = 500;
                        if (configParser != null) {
                            if (configParser.getCode() == 600) {
                                statusCode = 600;
                            } else if (configParser.getCode() == 403) {
                                statusCode = 403;
                            } else if (configParser.getCode() == 414) {
                                statusCode = 414;
                            } else {
                                statusCode = configParser.getCode();
                            }
                        }
                    }
                }
            }

            // statusCode is non-zero only on failure. Success is reported later from onJoinRoom.
            // The signal time is passed as both the join time and the signal time.
            if (statusCode != 0) {
                final int code = statusCode;
                final long signalElapsed = mSignalTimeElapsed;
                LoginEvent.commit(mMediaServer, mMultiMode, mServerRecordAudio, mServerRecordVideo,
                        mServerRecordSpeaker, mServerRecordMode, code, signalElapsed, signalElapsed, networkType, mChannelProfile, mIsEmulator);

                // The app is told on the UI thread: onJoinChannel with the code and a join time of
                // 0, then Failed (5) with reason RequestChannelFailed (10).
                postOnUI(() -> {
                    if (mCallback != null) {
                        mCallback.onJoinChannel(code, mChannelId, 0);
                    }
                    postConnectStateChange(5, 10);
                });
            }
        });
    }

    /**
     * Converts an engine volume back to the SDK scale: volume*100/LAVA_VOLUME. Integer division
     * truncates, so a value converted with sdkVolumeToLavaVolume and back can come out slightly
     * lower.
     */
    private int lavaVolumeToSdkVolume(int volume) {
        return volume * 100 / RtcAudioTask.LAVA_VOLUME;
    }

    /**
     * The error is reported as a function event right away, and onError reaches the app on the UI
     * thread only through NERtcCallbackEx. Codes used in this class: 50000 audio start failure,
     * 50001 video start failure, 50100+state and 50200+state for record and playout device errors,
     * 50300+stage for video devices.
     */
    private void onError(final int code) {
        FunctionEvent.commit(FunctionEvent.FUNCTION_ON_ERROR, true, String.valueOf(code));
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onError(code);
            }
        });
    }

    /**
     * The state and reason names built here are used only for the log line; the app receives the
     * raw numbers. Unknown values are logged as UnKnown with the number appended, for example
     * "UnKnown(12)".
     */
    private void postConnectStateChange(final int connectStat, final int reason) {
        ThreadUtils.runOnUiThread(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                String stateDesc = "UnKnown";
                switch (connectStat) {
                    case 1:
                        stateDesc = "Disconnected";
                        break;
                    case 2:
                        stateDesc = "Connecting";
                        break;
                    case 3:
                        stateDesc = "Connected";
                        break;
                    case 4:
                        stateDesc = "Reconnecting";
                        break;
                    case 5:
                        stateDesc = "Failed";
                        break;
                    default:
                        break;
                }
                String reasonDesc = "UnKnown";
                switch (reason) {
                    case 1:
                        reasonDesc = "LeaveChannel";
                        break;
                    case 3:
                        reasonDesc = "ServerKicked";
                        break;
                    case 4:
                        reasonDesc = "TimeOut";
                        break;
                    case 5:
                        reasonDesc = "JoinChannel";
                        break;
                    case 6:
                        reasonDesc = "JoinSucceed";
                        break;
                    case 8:
                        reasonDesc = "MediaConnectionDisconnected";
                        break;
                    case 9:
                        reasonDesc = "SignalDisconnected";
                        break;
                    case 2:
                        reasonDesc = "ChannelClosed";
                        break;
                    case 7:
                        reasonDesc = "ReJoinSucceed";
                        break;
                    case 10:
                        reasonDesc = "RequestChannelFailed";
                        break;
                    case 11:
                        reasonDesc = "JoinChannelFailed";
                        break;
                    default:
                        break;
                }
                stateDesc += "(" + connectStat + ")";
                reasonDesc += "(" + reason + ")";
                Trace.i("NERtcImpl", "call onConnectionStateChanged state: " + stateDesc + " reason: " + reasonDesc);
                callbackEx.onConnectionStateChanged(connectStat, reason);
            }
        });
    }

    /**
     * Drops the runnable when init has not created the handler yet.
     */
    private void postOnUI(Runnable runnable) {
        if (mUIHandler != null) {
            mUIHandler.post(runnable);
        }
    }

    /**
     * Delayed variant; it also drops the runnable before init. restorePhone uses 2000 ms and
     * onSystemStats 150 ms.
     */
    private void postOnUI(Runnable runnable, int delayMS) {
        if (mUIHandler != null) {
            mUIHandler.postDelayed(runnable, delayMS);
        }
    }

    /**
     * Reuses the one runnable. Any pending post is removed first, so two quick disconnects still
     * lead to a single rejoin run.
     */
    private void postReconnectRunnable() {
        // reconnect rtc again
        if (mReconnectRunnable == null) {
            mReconnectRunnable = new ReconnectRunnable();
        } else {
            removeCallbacksOnUI(mReconnectRunnable);
        }
        postOnUI(mReconnectRunnable);
    }

    /**
     * Logs version and build fields of the SDK and engine at init, so each log file starts with
     * them.
     */
    private void printNERTCInfo() {
        NERtcVersion versionAll = NERtc.version();

        Trace.i("NERtcImpl","nertc: {ver:" + versionAll.versionName + "." + versionAll.versionCode
                + ", rev:" + versionAll.buildRevision + ", branch:" + versionAll.buildBranch
                + ", date:" + versionAll.buildDate + ", host:" + versionAll.buildHost
                + ", type:" + versionAll.buildType + ", env:" + versionAll.serverEnv + "}");
        Trace.i("NERtcImpl","submodules: {lava:" + versionAll.engineRevision + "}");
    }

    /**
     * Logs each raw parameter set before init in upper case; nothing is logged when there are no
     * keys.
     */
    private void printParams() {
        if (mRtcParameters != null) {
            Set<String> keys = mRtcParameters.keys();
            if (keys.isEmpty()) {
                return;
            }
            Iterator<String> iterator = keys.iterator();
            while(iterator.hasNext()){
                String key = iterator.next();
                String value = String.valueOf(mRtcParameters.getObject(key));
                Trace.i("NERtcImpl","set parameter: [" + key.toUpperCase() + ", " + value + "]");
            }
        }

    }

    /**
     * Rejoins on the current server without picking a new one, unlike ReconnectRunnable, which
     * calls updateServerParam first. It does nothing while already rejoining, so onSignalRestart
     * and a failover leave cannot start overlapping rejoins. It reports Reconnecting (4) with
     * reason 9, and the result arrives through onJoinRoom.
     */
    private void reJoinInternal() {
        int ret;
        if (mRtcEngine != null && mStatus != STATUS_REJOING) {
            Trace.i("NERtcImpl", "reconnect joinRoom");
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                Trace.i("NERtcImpl", "start reconnect call onReconnectingStart to app");
                callbackEx.onReconnectingStart();
            }
            // notify the app that reconnecting has started
            postConnectStateChange(4, 9);

            mStatus = STATUS_REJOING;
            mHasFailOver = true;

            // Reuses the record param built at the first join. This path does not set the channel
            // profile or pub mode again.
            mRtcEngine.setRecordParam(mRecordParam);
            mRtcEngine.setStatsInterval(STATS_INTERVAL);
            ret = mRtcEngine.joinRoom(mChannelId, String.valueOf(mChannelId), GlobalRef.localUid, String.valueOf(GlobalRef.localUid), !mMultiMode);
            // Speaker routing is applied again after joinRoom, using the last value the app set or
            // the true set after the first join.
            mRtcEngine.setSpeakerphoneOn(mUserSelf.isSpeakerphoneOn);
            Trace.i("NERtcImpl", "reconnect joinRoom return: " + ret);
            if (ret != 0) {
                // A synchronous joinRoom failure disconnects at once with 30015 instead of waiting
                // for onJoinRoom.
                callOnDisconnect(30015);
            }
        }
    }

    /**
     * Replays camera settings that were cached while video was not started. Zoom is replayed only
     * when above 0 and flash only when on; focus and exposure are replayed unless both coordinates
     * are -1. An exception is logged and skips the settings that remain.
     */
    private void recoverCameraParam() {
        try {
            if (mCameraParam != null && mRtcEngine != null && mRtcEngine.getCamera() != null) {
                //recover zoom
                if (mCameraParam.zoomValue > 0) {
                    Trace.i("NERtcImpl", "recover camera zoom: " + mCameraParam.zoomValue);
                    mRtcEngine.getCamera().setZoom(mCameraParam.zoomValue);
                }
                //recover flash
                if (mCameraParam.isFlashOn) {
                    Trace.i("NERtcImpl", "recover camera flash on");
                    mRtcEngine.getCamera().setFlash(mCameraParam.isFlashOn);
                }
                if (mCameraParam.focusX != -1f || mCameraParam.focusY != -1f) {
                    Trace.i("NERtcImpl", "recover camera focus: " + mCameraParam.focusX + "," + mCameraParam.focusY);
                    mRtcEngine.getCamera().setFocusAreas(mCameraParam.focusX, mCameraParam.focusY);
                }
                if (mCameraParam.exposureX != -1f || mCameraParam.exposureY != -1f) {
                    Trace.i("NERtcImpl", "recover camera exposure: " + mCameraParam.exposureX + "," + mCameraParam.exposureY);
                    mRtcEngine.getCamera().setMeteringAreas(mCameraParam.exposureX, mCameraParam.exposureY);
                }
            }
        } catch (Exception e) {
            Trace.w("NERtcImpl", "recover camera param failed: " + e.getMessage());
        }
    }

    /**
     * Callers hold mExternalLock, so pushExternalVideoFrame cannot run while the capturer is torn
     * down. It destroys the engine capturer and the cached I420 buffer, moves GL cleanup onto the
     * EGL thread, and sets the local mirror back to what the camera would use.
     */
    private void releaseExternalCapturer() {
        if (null != mExternalCapturer) {
            mExternalCapturer = null;
            mRtcEngine.destroyExternalVideoCapturer();
            Trace.i("NERtcImpl", "destroyExternalVideoCapturer in setExternalVideoSource false");
            mExternalI420Buffer = null;
            if (null != mEglHandler) {
                // The converter and the callback EGL context are released on the EGL thread, where
                // they were used; the SDK's own GL thread is quit there too. The handler reference
                // is dropped right after the post.
                final Handler eglHandler = mEglHandler;
                final EglBase eglBase = mEglBase;
                mEglBase = null;
                mEglHandler.post(() -> {
                    if (null != yuvConverter) {
                        yuvConverter.release();
                        yuvConverter = null;
                    }
                    if (null != eglBase) {
                        eglBase.release();
                    }
                    // Only a handler on the SDK's own NERtcGLThread is quit. A handler created by
                    // pushExternalVideoFrame runs on the app's looper, which this code must not
                    // stop.
                    if ("NERtcGLThread".equals(eglHandler.getLooper().getThread().getName())) {
                        LooperUtils.quitSafely(eglHandler);
                    }
                });
            }
            // Dropped right away so the next texture frame or filter callback creates a new
            // handler; the posted task keeps its own copy.
            mEglHandler = null;

            if (null != mUserSelf.videoRender) {
                mUserSelf.videoRender.setMirror((mLocalFrontPreviewMirror && mFrontCamera));
            }
        }
    }

    /**
     * Runs on the main thread. It stops monitors and pending reconnects, releases renderers, mix
     * tasks and the external capturer, leaves the room if joined, disposes the engine, uploads
     * logs, and resets every setting to its default. A later init therefore starts from the same
     * state as a fresh instance. Trace is disposed last.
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
            synchronized (mExternalLock) {
                releaseExternalCapturer();
            }
            Compat.unInit();
            // leaveRoom is called only when fully joined; other states go straight to dispose.
            if (mStatus == STATUS_JOINED) {
                mRtcEngine.leaveRoom(RTCSessionLeaveReason.kRtcSessionLeaveNormal);
            }
            // Both audio devices are unmuted on the engine before dispose; mPlayoutMute and
            // mRecordMute are reset further below.
            mRtcEngine.setRecordDeviceMute(false);
            mRtcEngine.setPlayoutDeviceMute(false);
            mRtcEngine.setVideoFrameFilter(null);
            mRtcEngine.dispose();
            mRtcEngine = null;

            // Logs are uploaded only when the join response contained log trace info. The audio
            // dump is uploaded as well if one was started.
            if (mRtcLogTrace != null) {
                UploadFileRequest.commit(mOption.logDir, UploadType.LOG, mRtcLogTrace.getCid(), mRtcLogTrace.getUid());
                if (mCalledAudioDump) {
                    UploadFileRequest.commit(mDumpPath, UploadType.AUDIO_DUMP, mRtcLogTrace.getCid(), mRtcLogTrace.getUid());
                }
            }
        }


        // The EGL context is released and the GL looper quit on the EGL thread itself, where that
        // context was made current.
        if (mEglHandler != null) {
            mEglHandler.post(() -> {
                if (mEglBase != null) {
                    mEglBase.release();
                    mEglBase = null;
                }
                LooperUtils.quitSafely(mEglHandler);
                mEglHandler = null;
            });
        }

        mStatus = STATUS_NONE;
        mForceMediaServer = null;
        mCallback = null;
        mRtcParameters = null;
        mCompatParam = null;
        mCameraParam = null;
        // Removes every pending UI task, so callbacks queued by engine events before release never
        // reach the app.
        mUIHandler.removeCallbacksAndMessages(null);
        mStatsObserver = null;
        mFailOverLeave = false;
        mRtcLogTrace = null;
        mNetworkProxy = null;
        mCalledAudioDump = false;
        // The switches go back to their field defaults: audio auto-start on, video auto-start off,
        // multi mode on, auto-subscribe audio on.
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
        // The shared worker threads, including the misc thread used by joinChannelImpl, are
        // disposed.
        SharedThread.disposeAll();

        PluginManager.unInstall();

        // The call-state listener is detached with LISTEN_NONE before the references are dropped,
        // so no later call state reaches this object.
        if (mTelephonyManager != null && myPhoneStateListener != null) {
            mTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            mTelephonyManager = null;
            myPhoneStateListener = null;
        }

        Trace.i("NERtcImpl", "release finish");
        disposeTrace();
    }

    /**
     * Releasing a view runs on the main thread; from another thread this blocks until the UI
     * thread is done.
     */
    private void releaseRender(IVideoRender remoteRender) {
        if (!isMainThread()) {
            ThreadUtils.runOnUiThreadBlocking(() -> releaseRenderInternal(remoteRender));
        } else {
            releaseRenderInternal(remoteRender);
        }
    }

    /**
     * Only an initialized NERtcVideoView is released, and mIsInited is cleared so initRender can
     * set the same view up again later.
     */
    private void releaseRenderInternal(IVideoRender remoteRender) {
        if (remoteRender instanceof NERtcVideoView) {
            NERtcVideoView renderView = (NERtcVideoView) remoteRender;
            if (renderView.mIsInited) {
                renderView.release();
                renderView.mIsInited = false;
            }
        }
    }

    /**
     * Does nothing before init, when there is no handler.
     */
    private void removeCallbacksOnUI(Runnable runnable) {
        if (mUIHandler != null) {
            mUIHandler.removeCallbacks(runnable);
        }
    }

    /**
     * Removes the engine task but leaves the cache entry. stopEffect removes the entry only on
     * success, and stopAllEffects clears the whole map after its loop, so the loop never changes
     * the array it is walking.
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

    /**
     * Events pass through PluginManager's frequency limit. For the four subscribe and mute tags
     * the event is marked to skip that limit. A negative return only logs that too many events
     * were reported.
     */
    private void reportApiEvent(String tag, int code, HashMap<String, Object> args) {
        AbsFrequencyEvent event = new ApiEvent(tag, code, args);
        if ("subscribeRemoteAudioStream".equals(tag) ||
                "subscribeRemoteVideoStream".equals(tag) ||
                "muteLocalAudioStream".equals(tag) ||
                "muteLocalVideoStream".equals(tag)) {
            event.setDisableFrequency(true);
        }
        if (PluginManager.reportEvent(event) < 0) {
            Trace.i("NERtcImpl", "reportApiEvent too many , tag : " + tag);
        }
    }

    /**
     * Output 3 maps to BluetoothHFP, 1 to Headphones, 2 to BuiltInReceiver and 0 to
     * BuiltInSpeaker. Input is BluetoothHFP or HeadsetMic only when hasMic is true, otherwise
     * BuiltInMic. Any other device type derives no names and reports nothing.
     */
    private void reportAudioDeviceChange(final int outputDeviceType, final boolean hasMic) {
        String inputDeviceSub = null;
        String outputDeviceSub = null;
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
            audioInputDevice = inputDeviceSub;
            AudioDeviceEvent setInDeviceEvent = new AudioDeviceEvent(AudioDeviceEvent.EventType.INPUT,
                    "InputDeviceChange",
                    audioInputDevice);
            PluginManager.reportEvent(setInDeviceEvent);
        }

        // report only when the device changed
        if (outputDeviceSub != null && !outputDeviceSub.equals(audioOutputDevice)) {
            audioOutputDevice = outputDeviceSub;
            AudioDeviceEvent setOutDeviceEvent = new AudioDeviceEvent(AudioDeviceEvent.EventType.OUTPUT,
                    "OutputDeviceChange",
                    audioOutputDevice);
            PluginManager.reportEvent(setOutDeviceEvent);
        }
    }

    /**
     * Runs on the UI thread 2000 ms later. The speaker is turned off and on again so the engine
     * receives the speaker setting once more. Audio is restarted only when the previous state was
     * OFFHOOK, which pairs with the stopAudio done when the call went off hook; a call that only
     * rang leaves audio alone.
     */
    private void restorePhone(final int state) {
        postOnUI(() -> {
            if (mRtcEngine != null) {
                if (mUserSelf.isSpeakerphoneOn && !mIsWiredHead) {
                    Trace.i("NERtcImpl", "PhoneState Listener , reset setSpeakerphone On ");
                    //修改Speaker状态
                    mRtcEngine.setSpeakerphoneOn(false);
                    mRtcEngine.setSpeakerphoneOn(true);
                }

                if (mUserSelf.isAudioStarted && state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    Trace.i("NERtcImpl", "PhoneState Listener , call off, start audioDevice");
                    mRtcEngine.startAudio();
                }
            }
        }, 2000);
    }

    /**
     * Screen profiles 0, 1 and 2 become video profiles 2, 3 and 4, which getVideoFrameByProfile
     * turns into 640x360, 1280x720 and 1920x1080.
     */
    private int screenProfile2videoProfile(int videoProfile) {
        return videoProfile + 2;
    }

    /**
     * Converts an SDK volume to the engine scale: 100 becomes RtcAudioTask.LAVA_VOLUME and 50
     * becomes half of it, rounded down.
     */
    private int sdkVolumeToLavaVolume(int volume) {
        return volume * RtcAudioTask.LAVA_VOLUME / 100;
    }

    /**
     * Each compat key overrides the engine config only when present, so the values set in init
     * remain otherwise. For AEC, AGC and NS, the compat type is used only while the app keeps the
     * feature enabled; a disabled feature gets type 0 even when the key exists.
     */
    private void setCompat(RTCEngineConfig config) {
        if (Compat.contains(CompatibleKey.KEY_AUDIO_AEC_TYPE)) {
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
                    .adaptInt(CompatibleKey.KEY_AUDIO_MODE, RTCEngineConfig.AUDIO_NO_COMPAT));
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_RECORDER_SOURCE)) {
            config.setAudioSource(Compat
                    .adaptInt(CompatibleKey.KEY_AUDIO_RECORDER_SOURCE, RTCEngineConfig.AUDIO_NO_COMPAT));
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_PLAYOUT_STREAM_TYPE)) {
            config.setAudioStreamType(Compat
                    .adaptInt(CompatibleKey.KEY_AUDIO_PLAYOUT_STREAM_TYPE, RTCEngineConfig.AUDIO_NO_COMPAT));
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
        // Value 1 forces hardware encoding and 2 forces software; any other value keeps mHWEncode,
        // which init already copied into the config.
        if (Compat.contains(CompatibleKey.KEY_VIDEO_ENCODE_TYPE)) {
            int temp = Compat.adaptInt(CompatibleKey.KEY_VIDEO_ENCODE_TYPE, 0);
            if (temp == 1) {
                config.setVideoHWEncode(true);
            } else if (temp == 2) {
                config.setVideoHWEncode(false);
            }
        }
        // The same rule for decoding: 1 forces hardware, 2 forces software, and any other value
        // keeps mHWDecode.
        if (Compat.contains(CompatibleKey.KEY_VIDEO_DECODE_TYPE)) {
            int temp = Compat.adaptInt(CompatibleKey.KEY_VIDEO_DECODE_TYPE, 0);
            if (temp == 1) {
                config.setVideoHWDecode(true);
            } else if (temp == 2) {
                config.setVideoHWDecode(false);
            }
        }
        // Hardware decoder texture output is enabled only when the key's value is 1.
        if (Compat.contains(CompatibleKey.KEY_HW_DECODER_TEXTURE)) {
            config.setHwDecoderUseTexture(Compat.adaptInt(CompatibleKey.KEY_HW_DECODER_TEXTURE, 1) == 1);
        }
    }

    /**
     * Sets how often the engine logs stats, based on the user count in the last round (remote
     * users plus the local one). 1 or 2 users give 5, 3 or 4 give 10, 5 to 8 give 20, and more
     * give 40. Example: four remote users give 5 in total, so 20. The engine is called only when
     * the count changes.
     */
    private void setStatsLogFrequency() {
        StatisticBean temp = mStatisticCur;
        if (temp != null) {
            // remote users plus the local user
            int userCount = temp.getStatisticRxSparseArray().size() + 1;
            if (mStatsLogUserCount != userCount) {
                int val = 40;
                if (userCount >= 1 && userCount <= 2) {
                    val = 5;
                } else if (userCount >= 3 && userCount <= 4) {
                    val = 10;
                } else if (userCount >= 5 && userCount <= 8) {
                    val = 20;
                }

                // A debug build on the listed host overrides the value to 5.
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

    /**
     * Returns -700 both without an engine and when audio is already started. A mute cached by
     * muteLocalAudioStream is applied right after starting, and a failed start also raises
     * onError(50000).
     */
    private int startLocalAudio() {
        Trace.i("NERtcImpl", "startLocalAudio");
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "startLocalAudio failed rtcEngine is null");
            return -700;
        }
        if (mUserSelf.isAudioStarted) {
            Trace.w("NERtcImpl", "startLocalAudio cancel because has already startAudio");
            return -700;
        }

        int ret = mRtcEngine.startAudio();
        mUserSelf.isAudioStarted = (ret == 0);
        if (!mUserSelf.isAudioStarted) {
            Trace.e("NERtcImpl", "startLocalAudio failed!");
            onError(50000);
        }
        tryMuteAudioInternal();
        FunctionEvent.commit(FunctionEvent.FUNCTION_AUDIO, true, null);
        // The engine code is mapped, so a failing start returning -3 is reported as 30003.
        return  engineCodeToRtcCode(ret);
    }

    /**
     * During a rejoin or a pending failover leave it only marks video as started, and onJoinRoom
     * starts it because that flag is set. Otherwise a running preview is stopped before publishing
     * begins, a failed start raises onError(50001), and a cached mute is applied.
     */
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
        if (mStatus == STATUS_REJOING || mFailOverLeave) {
            Trace.w("NERtcImpl", "startLocalVideo but is fail over so cache it!");
            mUserSelf.isVideoStarted = true;
            ret = 0;
        } else {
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
            tryMuteVideoInternal();
        }

        return engineCodeToRtcCode(ret);
    }

    /**
     * Binds the local view, creates the external capturer when that source is on, starts capture
     * and encoding with the current encoder configure, and replays cached camera settings on
     * success. The restart paths in onJoinRoom, onConnectUpdate and onMediaConnectionStatusUpdate
     * call it directly, without the started-flag handling of startLocalVideo.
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

    ///////////////////////////////////////////////////////////////
    /////////////////////////   stats   ///////////////////////////
    ///////////////////////////////////////////////////////////////
    private void statsToObserver() {
        // Runs on the UI thread from onSystemStats. It needs channel and system stats in the bean
        // and sends nothing without them. Any exception is logged, so a bad round does not stop
        // later ones.
        try {
            if (mStatsObserver == null || mStatisticCur == null) {
                return;
            }
            StatisticChannelStats statisticChannelStats = mStatisticCur.getChannelStats();
            StatisticSystemInfo statisticSystemInfo = mStatisticCur.getSystemInfo();
            if (statisticChannelStats == null || statisticSystemInfo == null) {
                return;
            }

            NERtcStats stats = new NERtcStats();

            stats.cpuTotalUsage = statisticSystemInfo.cpuTotalUsage;
            stats.memoryAppUsageRatio = statisticSystemInfo.appMemoryLoad;
            stats.memoryTotalUsageRatio = statisticSystemInfo.memoryLoad;
            stats.memoryAppUsageInKBytes = statisticSystemInfo.appMemoryUsage;
            stats.cpuAppUsage = statisticSystemInfo.cpuAppUsage;

            stats.totalDuration = statisticChannelStats.totalDuration;
            stats.txBytes = statisticChannelStats.txBytes;
            stats.txAudioBytes = statisticChannelStats.txAudioBytes;
            stats.txVideoBytes = statisticChannelStats.txVideoBytes;
            stats.rxBytes = statisticChannelStats.rxBytes;
            stats.rxAudioBytes = statisticChannelStats.rxAudioBytes;
            stats.rxVideoBytes = statisticChannelStats.rxVideoBytes;
            stats.txAudioKBitRate = statisticChannelStats.txAudioKBitRate;
            stats.rxAudioKBitRate = statisticChannelStats.rxAudioKBitRate;
            stats.txVideoKBitRate = statisticChannelStats.txVideoKBitRate;
            stats.rxVideoKBitRate = statisticChannelStats.rxVideoKBitRate;

            stats.upRtt = statisticChannelStats.upRtt;
            stats.downRtt = statisticChannelStats.downRtt;

            stats.rxAudioPacketLossRate = statisticChannelStats.rxAudioPacketLossRate;
            stats.rxVideoPacketLossRate = statisticChannelStats.rxVideoPacketLossRate;
            stats.rxAudioPacketLossSum = statisticChannelStats.rxAudioPacketLossSum;
            stats.rxVideoPacketLossSum = statisticChannelStats.rxVideoPacketLossSum;
            stats.rxAudioJitter = statisticChannelStats.rxAudioJitter;
            stats.rxVideoJitter = statisticChannelStats.rxVideoJitter;

            // 上行本地音视频流
            StatisticTx statisticTx = mStatisticCur.getStatisticTx();
            NERtcAudioSendStats audioSendStats = new NERtcAudioSendStats();
            NERtcVideoSendStats videoSendStats = new NERtcVideoSendStats();
            if (statisticTx != null) {
                StatisticTx.AudioTxStats audioTxStats = statisticTx.audioTxStats;
                StatisticTx.VideoTxStats videoTxStats = statisticTx.videoTxStats;
                if (audioTxStats != null) {
                    stats.txAudioPacketLossRate = audioTxStats.packetsLostRate;
                    stats.txAudioPacketLossSum = audioTxStats.packetsLost;
                    stats.txAudioJitter = audioTxStats.jitterMs;

                    audioSendStats.rtt = audioTxStats.rtt;
                    // The reported send volume is 0 while local audio is muted, whatever the
                    // capture level.
                    audioSendStats.volume = mUserSelf.isAudioMuted ? 0 : audioTxStats.capVolume;
                    // Bytes per second become kilobits per second: 4000 B/s gives 4000*8/1000 =
                    // 32.
                    audioSendStats.kbps = audioTxStats.bytesSentPerSec * 8 / 1000;
                    audioSendStats.lossRate = audioTxStats.packetsLostRate;
                }
                if (statisticTx.videoTxStats != null) {
                    stats.txVideoPacketLossRate = statisticTx.videoTxStats.packetsLostRate;
                    stats.txVideoPacketLossSum = statisticTx.videoTxStats.packetsLost;
                    stats.txVideoJitter = statisticTx.videoTxStats.jitterMs;

                    videoSendStats.width = videoTxStats.width;
                    videoSendStats.height = videoTxStats.height;
                    videoSendStats.sendBitrate = videoTxStats.bytesSentPerSec * 8 / 1000;
                    videoSendStats.encoderOutputFrameRate = videoTxStats.framerate;
                    videoSendStats.captureFrameRate = videoTxStats.captureFrameRate;
                    // The target bitrate is divided by 1000 with no *8, unlike the other rates
                    // here.
                    videoSendStats.targetBitrate = videoTxStats.targetEncBitrate / 1000;
                    videoSendStats.sentFrameRate = videoTxStats.framerate;
                    videoSendStats.renderFrameRate = mUserSelf.renderFps;
                }

            }
            StatisticAudioDeviceStats statisticAudioDeviceStats =
                    mStatisticCur.getRecordAudioDeviceStats();
            if (statisticAudioDeviceStats != null) {
                audioSendStats.numChannels = statisticAudioDeviceStats.channels;
                audioSendStats.sentSampleRate =
                        statisticAudioDeviceStats.sampleRate * 1000;
            }
            mStatsObserver.onRtcStats(stats);
            mStatsObserver.onLocalAudioStats(audioSendStats);
            mStatsObserver.onLocalVideoStats(videoSendStats);

            LongSparseArray<StatisticRx> statisticRxSparseArray =
                    mStatisticCur.getStatisticRxSparseArray();
            // With no remote stats, both arrays stay null and the remote stats callbacks are
            // skipped for this round.
            int rxCount = statisticRxSparseArray != null ? statisticRxSparseArray.size() : 0;
            NERtcAudioRecvStats[] recvAudioStatsArray = null;
            NERtcVideoRecvStats[] videoRecvStatsArray = null;
            if (rxCount > 0) {
                recvAudioStatsArray = new NERtcAudioRecvStats[rxCount];
            }
            if (rxCount > 0) {
                videoRecvStatsArray = new NERtcVideoRecvStats[rxCount];
            }
            for (int i = 0; i < rxCount; i++) {
                long uid = statisticRxSparseArray.keyAt(i);
                StatisticRx statisticRx = statisticRxSparseArray.valueAt(i);

                // 远端视频
                NERtcVideoRecvStats videoRecvStats = new NERtcVideoRecvStats();
                StatisticRx.VideoRxStats videoRxStats = statisticRx.videoRxStats;
                videoRecvStats.uid = uid;
                if (videoRxStats != null) {

                    videoRecvStats.fps = videoRxStats.framerate;
                    videoRecvStats.width = videoRxStats.width;
                    videoRecvStats.height = videoRxStats.height;
                    videoRecvStats.receivedBitrate = videoRxStats.bytesRecvPerSec * 8 / 1000;
                    videoRecvStats.packetLossRate = videoRxStats.packetLossRate;
                    videoRecvStats.decoderOutputFrameRate = videoRxStats.framerate;
                    videoRecvStats.rendererOutputFrameRate = videoRxStats.renderFrameRate;
                    videoRecvStats.totalFrozenTime = videoRxStats.totalFrozenTime;
                    videoRecvStats.frozenRate = videoRxStats.frozenRate;
                }
                // Each remote entry carries its uid even when no video or audio stats arrived for
                // it; the fields then keep the defaults of the new stats object.
                videoRecvStatsArray[i] = videoRecvStats;

                // 远端音频
                NERtcAudioRecvStats recvAudioStats = new NERtcAudioRecvStats();
                StatisticRx.AudioRxStats audioRxStats = statisticRx.audioRxStats;
                recvAudioStats.uid = uid;
                if (audioRxStats != null) {
                    recvAudioStats.volume = audioRxStats.outputLevel;
                    recvAudioStats.kbps = audioRxStats.bytesRecvPerSec * 8 / 1000;
                    recvAudioStats.lossRate = audioRxStats.packetsLostRate;
                    recvAudioStats.totalFrozenTime = audioRxStats.totalFrozenTime;
                    recvAudioStats.frozenRate = audioRxStats.frozenRate;
                }
                recvAudioStatsArray[i] = recvAudioStats;
            }
            if (rxCount > 0) {
                mStatsObserver.onRemoteAudioStats(recvAudioStatsArray);
                mStatsObserver.onRemoteVideoStats(videoRecvStatsArray);
            }

            // One entry per user: index 0 is the local user and the rest follow mUserSparseArray
            // order. Two remote users give an array of 3.
            NERtcNetworkQualityInfo[] networkQualityInfos =
                    new NERtcNetworkQualityInfo[mUserSparseArray.size() + 1];
            NERtcNetworkQualityInfo info =
                    new NERtcNetworkQualityInfo();
            info.userId = mUserSelf.userId;
            info.upStatus = mUserSelf.upStatus;
            info.downStatus = mUserSelf.downStatus;
            networkQualityInfos[0] = info;

            for (int i = 0; i < mUserSparseArray.size(); i++) {
                RtcUserInfo userInfo = mUserSparseArray.valueAt(i);
                NERtcNetworkQualityInfo networkQualityInfo = new NERtcNetworkQualityInfo();
                networkQualityInfo.userId = userInfo.userId;
                networkQualityInfo.upStatus = userInfo.upStatus;
                networkQualityInfo.downStatus = userInfo.downStatus;
                networkQualityInfos[i + 1] = networkQualityInfo;
            }
            mStatsObserver.onNetworkQuality(networkQualityInfos);
        } catch (Exception e) {
            Trace.w("NERtcImpl", "statsToObserver failed: " + e.getMessage());
        }
    }

    /**
     * The muted flag is cleared together with the started flag, so a later start does not apply an
     * old mute. Returns 0 when audio was not started.
     */
    private int stopLocalAudio() {
        Trace.i("NERtcImpl", "stopLocalAudio");
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "stopLocalAudio failed rtcEngine is null");
            return -700;
        }
        if (mUserSelf.isAudioStarted) {
            mUserSelf.isAudioMuted = mUserSelf.isAudioStarted = false;
            FunctionEvent.commit(FunctionEvent.FUNCTION_AUDIO, false, null);
            return engineCodeToRtcCode(mRtcEngine.stopAudio());
        }
        return 0;
    }

    /**
     * Same rule as for audio: muted is cleared together with started, and 0 is returned when video
     * was not running.
     */
    private int stopLocalVideo() {
        Trace.i("NERtcImpl", "stopLocalVideo");
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "stopLocalVideo failed rtcEngine is null");
            return -700;
        }
        if (mUserSelf.isVideoStarted) {
            mUserSelf.isVideoMuted = mUserSelf.isVideoStarted = false;
            FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO, false, null);
            return engineCodeToRtcCode(stopLocalVideoInternal());
        }
        return 0;
    }

    /**
     * 停止本地视频采集，外部视频源时同时释放外部采集器
     */
    private int stopLocalVideoInternal() {
        // Releasing takes mExternalLock, so a concurrent pushExternalVideoFrame either finishes
        // first or finds no capturer.
        if (mRtcEngine == null) {
            return -1;
        }
        if (mIsExternalVideoSource) {
            synchronized (mExternalLock) {
                releaseExternalCapturer();
            }
        }
        return mRtcEngine.stopVideo();
    }

    /**
     * 采集、订阅状态恢复
     */
    private int tryMuteAudioInternal() {
        // Only mutes. When the cached flag is not muted, nothing is sent and the engine stays
        // unmuted after a start.
        if (mRtcEngine == null) {
            return -1;
        }
        int ret = 0;
        if (mUserSelf.isAudioMuted) {
            ret = mRtcEngine.muteAudio();
            Trace.i("NERtcImpl", "muteAudio , ret : " + ret);
        }
        return ret;
    }

    /**
     * Video counterpart: applies a cached mute after video starts or restarts, and returns 0 when
     * there is nothing to apply.
     */
    private int tryMuteVideoInternal() {
        if (mRtcEngine == null) {
            return -1;
        }
        int ret = 0;
        if (mUserSelf.isVideoMuted) {
            ret = mRtcEngine.muteVideo();
            Trace.i("NERtcImpl", "muteVideo , ret : " + ret);
        }
        return ret;
    }

    /**
     * Resubscribes when auto-subscribe is on or the user was subscribed before. With
     * auto-subscribe on, the cached flag is also set to true, and a uid not in the cache is still
     * subscribed.
     */
    private void tryReSubscribeAudio(long userId) {
        if (mRtcEngine == null) {
            return;
        }
        RtcUserInfo userInfo = mUserSparseArray.get(userId);
        boolean isSubAudio = userInfo != null && userInfo.isAudioSubscribed;
        if (mAutoSubscribeAudio || isSubAudio) {
            if (userInfo != null) {
                userInfo.isAudioSubscribed = true;
            }
            mRtcEngine.subscribeAudio(userId);
        }
    }

    /**
     * Video has no auto-subscribe: only users the app subscribed are resubscribed, with their
     * cached profile and source id, and their view is initialized and bound again.
     */
    private void tryReSubscribeVideo(long userId) {
        RtcUserInfo userInfo = mUserSparseArray.get(userId);
        boolean isSubVideo = userInfo != null && userInfo.isVideoSubscribed;
        if (mRtcEngine != null && isSubVideo) {

            mRtcEngine.subscribeVideo(userId,
                    userInfo.videoSubProfile, userInfo.videoSourceId);
            IVideoRender videoRender = userInfo.videoRender;
            if (videoRender != null) {

                initRender(userId, videoRender);
                mRtcEngine.setRemoteVideoRender(videoRender, userId);
            }
        }
    }

    /**
     * Sends the resolved profile's encode settings to a running engine. The audio source, stream
     * type and mode type reach the engine only through the config built in init.
     */
    private void updateAudioProfileParam() {
        RtcAudioProfileParam audioProfile = getAudioProfile();
        if (audioProfile == null || mRtcEngine == null) {
            return;
        }
        RTCAudioProfileParam audioProfileParam = new RTCAudioProfileParam();
        audioProfileParam.setAudioSamplerate(audioProfile.getAudioEncodeSamplerate());
        audioProfileParam.setAudioEncodeMaxbitrate(audioProfile.getAudioEncodeMaxbitrate());
        audioProfileParam.setAudioEncodeMode(audioProfile.getAudioEncodeMode());
        audioProfileParam.setAudioUseStereoReceiver(audioProfile.isAudioUseStereoReceiver());
        audioProfileParam.setAudioUseStereoSender(audioProfile.isAudioUseStereoSender());
        mRtcEngine.updateAudioProfile(audioProfileParam);
    }

    /**
     * Picks the turn address in round-robin order: with three addresses, index 4 picks entry 4 % 3
     * = 1 and then advances to 5. A STUN server is set only in p2p mode with no server recording.
     * STUN credentials are always null.
     */
    private void updateServerParam() {
        if(rtcConfig == null || rtcConfig.turn.isEmpty() || rtcConfig.turn.get(0).isEmpty()){
            Trace.e("NERtcImpl","update server param err , rtcConfig : " + rtcConfig);
            return;
        }
        mMediaServer = rtcConfig.turn.get(0).get(tryServerIndex % rtcConfig.turn.get(0).size());
        tryServerIndex ++;
        RTCServerParam serverParam = new RTCServerParam();
        serverParam.setServerURI(mMediaServer);
        serverParam.setToken(rtcConfig.token);
        if(rtcConfig.stun != null && !rtcConfig.stun.isEmpty() && !mMultiMode && !mServerRecordVideo && !mServerRecordAudio && !mServerRecordSpeaker){
            serverParam.setStunServerURI(rtcConfig.stun.get(0));
        }
        serverParam.setStunServerUsername(null);
        serverParam.setStunServerPassword(null);
        mRtcEngine.updateServerURL(serverParam);
    }

    /**
     * Reason 3 is passed to the app as 30206, reason 4 as 30205, and any other reason as 0. The
     * renderer is released before the entry is removed.
     */
    private void userLeave(long userId, int reason) {
        clearUser(mUserSparseArray.get(userId));
        mUserSparseArray.remove(userId);
        int errorCode = 0;
        if (reason == 3) {
            errorCode = 30206;
        } else if (reason == 4) {
            errorCode = 30205;
        }
        if (mCallback != null) {
            mCallback.onUserLeave(userId, errorCode);
        }
    }

    ///////////////////////////////////////////////////////////////
    /////////////////////////   live task   ///////////////////////////
    ///////////////////////////////////////////////////////////////
    @Override
    public int addLiveStreamTask(NERtcLiveStreamTaskInfo nertcLiveStreamTaskInfo,
            AddLiveTaskCallback addLiveTaskCallback) {
        // The error code is handed to the helper instead of returning early, and the helper
        // decides how to report it. Live tasks need a joined or rejoining multi-user session.
        int code = 0;
        if (!isValidStatus()) {
            Trace.e("NERtcImpl", "addLiveStreamTask  ERR_INVALID_OPERATION");
            code = -700;
        } else if (!mMultiMode) {
            Trace.e("NERtcImpl", "addLiveStreamTask  p2p mode");
            code = -700;
        }
        return LiveTaskHelper.addLiveStreamTask(code, mRoomServerToken, mChannelId,
                nertcLiveStreamTaskInfo, addLiveTaskCallback);
    }

    ///////////////////////////////////////////////////////////////
    /////////////////////////   audio   ///////////////////////////
    ///////////////////////////////////////////////////////////////
    @Override
    public int adjustPlaybackSignalVolume(int volume) {
        // The volume goes to the engine unchanged, without sdkVolumeToLavaVolume.
        Trace.i("NERtcImpl", "adjustPlaybackSignalVolume: " + volume);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "adjustRecordingSignalVolume failed sdk uninitialized !");
            return -501;
        }
        return engineCodeToRtcCode(mRtcEngine.setPlayoutSignalVolume(volume));
    }

    @Override
    public int adjustRecordingSignalVolume(int volume) {
        Trace.i("NERtcImpl", "adjustRecordingSignalVolume: " + volume);

        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "adjustRecordingSignalVolume failed sdk uninitialized !");
            return -501;
        }
        return engineCodeToRtcCode(mRtcEngine.setRecordSignalVolume(volume));
    }

    @Override
    public int enableAudioVolumeIndication(boolean enable, int interval) {
        Trace.i("NERtcImpl", "enableAudioVolumeIndication: " + enable + " interval: " + interval);

        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "enableAudioVolumeIndication failed sdk uninitialized !");
            return -501;
        }
        // The flag is set before the engine call, so it changes even if the engine rejects the
        // interval. Disabling sets the interval to 0.
        mIsAudioLevelCallback = enable;
        if (enable) {
            return engineCodeToRtcCode(mRtcEngine.setAudioLevelCallbackInterval(interval));
        } else {
            return engineCodeToRtcCode(mRtcEngine.setAudioLevelCallbackInterval(0));
        }

    }

    @Override
    public int enableDualStreamMode(boolean enable) {
        Trace.i("NERtcImpl", "enableDualStreamMode: " + enable);

        // Only stored; the next local video start applies it.
        mEnableDualStream = enable;
        return 0;
    }

    @Override
    public int enableEarback(boolean enable, int volume) {
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "enableEarback failed sdk uninitialized !");
            return -501;
        }

        String msg;
        Trace.i("NERtcImpl", "enableEarback: " + enable + " volume: " + volume);

        // Enabling again while a task exists keeps the first task and ignores the new volume;
        // setEarbackVolume changes it. The task has type 2 and no file path. A negative task id
        // from the engine is returned as the error.
        if (enable) {
            if (mAudioEarBackTask != null) {
                return 0;
            }
            RtcAudioTask audioTask = new RtcAudioTask();
            audioTask.type = 2;
            audioTask.playbackVolume = volume;
            long taskId = mRtcEngine.createAudioMixTask(audioTask.type, audioTask.path,
                    audioTask.sendEnabled,
                    sdkVolumeToLavaVolume(audioTask.sendVolume),
                    audioTask.playbackEnabled,
                    sdkVolumeToLavaVolume(audioTask.playbackVolume));
            if (taskId < 0) {
                Trace.e("NERtcImpl", "enableEarback failed: " + taskId);

                return (int) taskId;
            }
            audioTask.taskId = taskId;
            mRtcEngine.addMixTask(audioTask.taskId);
            mAudioEarBackTask = audioTask;
            msg = "enableEarback success";
        } else {
            // Disabling when no ear-back task exists still returns 0.
            if (mAudioEarBackTask != null) {
                mRtcEngine.removeMixTask(mAudioEarBackTask.taskId);
                mAudioEarBackTask = null;
            }
            msg = "disableEarback success";
        }
        Trace.i("NERtcImpl", msg);
        return 0;
    }

    @Override
    public int enableLocalAudio(boolean enable) {
        Trace.i("NERtcImpl", "enableLocalAudio: " + enable);
        // The flag is stored even outside a channel. The engine is called only while JOINED;
        // otherwise onJoinRoom acts on the flag at the next join.
        mAutoStartAudio = enable;
        int code = 0;
        if (mStatus == STATUS_JOINED && mRtcEngine != null) {
            code = enable ? startLocalAudio() : stopLocalAudio();
        }
        HashMap<String, Object> extMap = new HashMap<>();
        extMap.put("enable", enable);
        reportApiEvent("enableLocalAudio", code, extMap);
        return code;
    }

    @Override
    public int enableLocalVideo(boolean enable) {
        Trace.i("NERtcImpl", "enableLocalVideo: " + enable);
        // Same pattern as audio: stored first and applied now only when JOINED, with the result
        // reported as an API event.
        mAutoStartVideo = enable;
        int ret = 0;
        // 3: in channel
        if (mStatus == STATUS_JOINED && mRtcEngine != null) {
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

    /**
     * Called by the camera on whatever thread it uses; unlike most events here it is not posted to
     * the UI thread.
     */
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
        // Returns -500 when no mixing task exists or the engine is gone, otherwise the engine's
        // current position.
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
            // The engine volume is converted back to the SDK scale, so reading after
            // setAudioMixingPlaybackVolume(50) can return a slightly lower value after rounding.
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
                // Camera queries work before joining (NONE) or while joined, and return 0 in other
                // states or when there is no camera object.
                if ((mStatus == STATUS_NONE || mStatus == STATUS_JOINED) && mRtcEngine.getCamera() != null) {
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
                if ((mStatus == STATUS_NONE || mStatus == STATUS_JOINED) && mRtcEngine.getCamera() != null) {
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
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "getEffectPlaybackVolume failed sdk uninitialized !");
            return -501;
        }
        // Unknown effect ids give -400; known ones return the engine volume converted to the SDK
        // scale.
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

    /**
     * Validates the arguments, resolves log and dump directories, starts tracing, loads the compat
     * config for the current audio scenario, builds an RTCEngineConfig from fields and compat
     * values, installs reporting and monitors, and finally creates the engine on the main thread.
     * Settings made with setParameters, setAudioProfile or setChannelProfile before this call are
     * included in the config.
     */
    @Override
    public void init(Context context, String appkey, NERtcCallback callback, NERtcOption option) throws Exception {

        try {
            Checker.checkArgument(context != null, "context is null");
            Checker.checkArgument(callback != null, "callback is null");
            Checker.checkArgument(!TextUtils.isEmpty(appkey), "appkey is null");
        } catch (Exception e) {
            Log.e("NERtcImpl", "create NERtc exception -> " + e);
            // Argument failures are logged to the Android log, since tracing does not exist yet,
            // and rethrown as a plain Exception with the same message.
            throw new Exception(e.getMessage());
        }

        Context applicationContext = context.getApplicationContext();

        // Global application context and app key are stored before any directory or trace work,
        // since those read GlobalRef.applicationContext.
        GlobalRef.init(applicationContext, appkey);

        this.mOption = option;

        if (mOption == null) {
            mOption = new NERtcOption();
        }

        // dump日志需要注入appkey区分目录
        mDumpPath = ensureDumpDirectory(appkey);
        // The resolved directory is written back into the option, and release and uploadSdkInfo
        // upload from it.
        mOption.logDir = ensureLogDirectory(mOption.logDir, appkey);
        int logLevel = mOption.logLevel;


        String logFile = new File(mOption.logDir, "nertc_sdk.log").getAbsolutePath();
        createTrace(logFile, logLevel);

        printNERTCInfo();
        printParams();
        checkIsEmulator(context);

        // The base of the compat config address comes from the cloud.server system property when
        // set, with a built-in default otherwise.
        Compat.init(GlobalRef.applicationContext, System.getProperty("cloud.server", "https://lbs.example") + "/cc/nrtc/v2", true);

        int audioScenario = getAudioScenario();
        Trace.i("NERtcImpl", "Compat.load audioScenario: " + audioScenario);
        // The scenario is read at this moment, so only setAudioProfile or setChannelProfile calls
        // made before init affect which compat set is loaded.
        Compat.load(false, audioScenario);

        // From here on, postOnUI delivers to the main looper.
        this.mUIHandler = new Handler(Looper.getMainLooper());

        this.mAppkey = appkey;
        this.mCallback = callback;

        // 1: initialized
        mStatus = STATUS_NONE;

        RTCEngineConfig initParam = new RTCEngineConfig();
        initParam.setLogLevel(logLevel);
        initParam.setLogPath(logFile);
        initParam.setAudioLayer(0);

        // Default AEC type 2; setCompat below may replace it.
        initParam.setAudioAecType(2);
        // 视频硬编解码开关
        initParam.setVideoHWEncode(mHWEncode);
        initParam.setVideoHWDecode(mHWDecode);
        initParam.setEglSharedContext(getEglBaseContext(mOption.eglContext));

        // set video encode
        if (!mHWEncode) {
            // Encoder preset and profile from compat apply only to software encoding.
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
        // With no profile settings from the app, getAudioProfile returns the default built from
        // profile 2, so this branch runs on every init.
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
        // The hardware encoder and decoder drop-frame settings are fixed here and are not taken
        // from compat.
        initParam.setInitHwEncoderDropFrame(2);
        initParam.setInitHwDecoderDropFrame(0);

        // Compat runs after all defaults, so every key it contains overrides what was set above.
        setCompat(initParam);

        PluginManager.install(applicationContext, appkey, mOption.logDir);

        ForegroundMonitor.getInstance().startMonitor(mUIHandler);
        ForegroundMonitor.getInstance().addObserver(foregroundOb);

        // The engine is created on the main thread; from another thread init blocks until that is
        // done.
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
                // Support queries answer only before joining or while joined; otherwise they log
                // and return false.
                if ((mStatus == STATUS_NONE || mStatus == STATUS_JOINED) && mRtcEngine.getCamera() != null) {
                    boolean ret = mRtcEngine.getCamera().isCameraExposurePositionSupported();
                    Trace.i("NERtcImpl", "isCameraExposurePositionSupported: " + ret);
                    return ret;
                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "call isCameraExposurePositionSupported failed: " + e.getMessage());
            }
        }
        Trace.w("NERtcImpl", "call isCameraExposurePositionSupported failed,camera not started ");
        return false;
    }

    @Override
    public boolean isCameraFocusSupported() {
        if (mRtcEngine != null) {
            try {
                if ((mStatus == STATUS_NONE || mStatus == STATUS_JOINED) && mRtcEngine.getCamera() != null) {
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
                if ((mStatus == STATUS_NONE || mStatus == STATUS_JOINED) && mRtcEngine.getCamera() != null) {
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
                if ((mStatus == STATUS_NONE || mStatus == STATUS_JOINED) && mRtcEngine.getCamera() != null) {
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
        return mPlayoutMute;
    }

    @Override
    public boolean isRecordDeviceMute() {
        return mRecordMute;
    }

    @Override
    public boolean isSpeakerphoneOn() {
        // Asks the engine directly rather than mUserSelf.isSpeakerphoneOn; false before init.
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
            // Logs only the first third of the token: a 30-character token logs its first 10
            // characters, and an empty token logs an empty string.
            desensitizationToken = token.substring(0, token.length() / 3);
        }

        Trace.i("NERtcImpl", "joinChannel token: " + desensitizationToken + " channelName: " + channelName + " uid: " + uid);

        // An empty channel name or uid 0 is rejected with -400 before any state changes.
        if (TextUtils.isEmpty(channelName) || uid == 0L) {
            return -400;
        }

        // Accepted only from NONE; a join while joining, joined, leaving or rejoining returns
        // -500. Per-join state such as the failover flags, the stats user count and old mix tasks
        // is reset before the request is queued.
        if (mStatus == STATUS_NONE) {
            if (mRtcEngine != null) {
                mRtcEngine.clearStats();
                clearReconnectRunnable();
                mStatus = STATUS_JOINING;
                mUserLeaveOnP2P = false;
                mHasFailOver = false;
                mFailOverLeave = false;
                mStatsLogUserCount = 0;
                mCallJoinTimeMs = System.currentTimeMillis();
                // Effects and mixing from an earlier channel do not carry over into this join.
                clearAudioMixingTask();
                joinChannelImpl(token, channelName, uid);
                // mUserSelf.userId is set here, after the request has been queued; the join result
                // arrives later on the UI thread.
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
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "leaveChannel failed rtcEngine is null");
            return -700;
        }

        // A pending reconnect is cancelled in every state, so a disconnect already in progress
        // does not rejoin after the app leaves.
        clearReconnectRunnable();

        //清空摄像头参数
        mCameraParam = null;

        int ret = 0;
        // Only a joined session calls leaveRoom, and the app learns the outcome from onLeaveRoom.
        // In any other state this returns 0 after clearing rtcConfig, which also stops a join task
        // that has not run yet.
        if (mStatus == STATUS_JOINED) {
            mStatus = STATUS_LEAVEING;
            Trace.i("NERtcImpl", "leaveChannel call mRtcEngine.leaveRoom");
            mRtcEngine.setAudioFrameFilter(null);
            ret = mRtcEngine.leaveRoom(RTCSessionLeaveReason.kRtcSessionLeaveNormal);
            Trace.i("NERtcImpl", "leaveChannel call mRtcEngine.leaveRoom return: " + ret);
        }
        rtcConfig = null;
        return engineCodeToRtcCode(ret);
    }

    @Override
    public int muteLocalAudioStream(boolean mute) {
        Trace.i("NERtcImpl", "muteLocalAudioStream: " + mute);
        int ret = 0;

        // Outside JOINED and REJOING it returns -700 and the cache is not changed. Otherwise the
        // mute is cached even if audio has not started, and startLocalAudio or onJoinRoom applies
        // it later.
        if (!isValidStatus()) {
            Trace.e("NERtcImpl", "muteLocalAudioStream ERR_INVALID_OPERATION");
            ret = -700;
        } else {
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
        // Video counterpart: the mute is cached while joined or rejoining, and sent to the engine
        // only when video is already started.
        if (!isValidStatus()) {
            Trace.e("NERtcImpl", "muteLocalVideoStream ERR_INVALID_OPERATION");
            ret = -700;
        } else {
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
        // States 1 and 2 are not errors. Any other state is reported and raised as onError: record
        // state 3 gives 50103 and playout state 4 gives 50204.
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
                    AudioDeviceEvent.EventType.ERROR,
                    errorInfo,
                    String.valueOf(deviceState)
            ));

            Trace.e("NERtcImpl", "onAudioDeviceStateChange error deviceType: "
                    + deviceType + " deviceState: " + deviceState);
            onError((deviceType == 2 ? 50200 : 50100) + deviceState);
        }

        // The app is told about every state change, errors included, on the UI thread.
        postOnUI(() -> {
            NERtcCallbackEx callback = getCallbackEx();
            if (callback != null) {
                callback.onAudioDeviceStateChange(deviceType, deviceState);
            }
        });
    }

    @Override
    public int onAudioDeviceStats(RTCEngineAudioDeviceStats rtcAudioDeviceStats) {
        // Stats are dropped while no bean exists. recycle is called right after, so the bean must
        // take what it needs during the setter.
        if (mStatisticCur != null) {
            mStatisticCur.setAudioDeviceStats(rtcAudioDeviceStats);
        }
        rtcAudioDeviceStats.recycle();
        return 0;
    }

    @Override
    public void onAudioMixTaskStateChanged(long taskId, int error) {
        Trace.i("NERtcImpl", "onAudioMixTaskStateChanged taskId: " + taskId + " reason: " + error);
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            // The task is looked up on the UI thread, so an id that stopAudioMixing or stopEffect
            // has already removed matches nothing and is ignored.
            boolean mixingTaskFinish = (mAudioMixingTask != null && taskId == mAudioMixingTask.taskId);
            RtcAudioTask effectTaskTemp = null;
            if (!mixingTaskFinish) {
                for (int i = 0; i < mAudioEffectTasks.size(); i++) {
                    RtcAudioTask effectTask = mAudioEffectTasks.valueAt(i);
                    if (effectTask.taskId == taskId) {
                        effectTaskTemp = effectTask;
                        break;
                    }
                }
            }

            if (mixingTaskFinish) { //是伴音文件
                if (error == 0) {
                    if (mAudioMixingTask.loopCount > 1 || mAudioMixingTask.looped) { //循环播放
                        if (mRtcEngine != null) {
                            mRtcEngine.removeMixTask(mAudioMixingTask.taskId);
                            long newTaskId = mRtcEngine.createAudioMixTask(mAudioMixingTask.type, mAudioMixingTask.path, mAudioMixingTask.sendEnabled, sdkVolumeToLavaVolume(mAudioMixingTask.sendVolume), mAudioMixingTask.playbackEnabled, sdkVolumeToLavaVolume(mAudioMixingTask.playbackVolume));
                            mRtcEngine.addMixTask(newTaskId);
                            mAudioMixingTask.taskId = newTaskId;
                            mAudioMixingTask.loopCount--;
                            Trace.i("NERtcImpl", "onAudioMixTaskStateChanged taskId: " + taskId + " seekMixTask,loopCount: " + mAudioMixingTask.loopCount + " looped: " + mAudioMixingTask.looped);
                        }
                        return;
                    } else if (callbackEx == null) {
                        return;
                    }
                } else {
                    Trace.e("NERtcImpl", "onAudioMixTaskStateChanged taskId: " + taskId + " error: " + error);
                    if (callbackEx == null) {
                        return;
                    }
                }
                // The app gets onAudioMixingStateChanged with the error code, 0 for a normal end.
                // mAudioMixingTask stays set, so the app calls stopAudioMixing before starting
                // another one.
                callbackEx.onAudioMixingStateChanged(error);
            } else if (effectTaskTemp != null){ //是音效
                if (error == 0) {
                    if (effectTaskTemp.loopCount > 1 || effectTaskTemp.looped) { //循环播放
                        if (mRtcEngine != null) {
                            mRtcEngine.seekMixTask(effectTaskTemp.taskId, 0);
                            effectTaskTemp.loopCount--;
                        }
                    } else if (callbackEx != null) {
                        // Effects report their app-level id, not the engine taskId, both on a
                        // normal end and on an error.
                        callbackEx.onAudioEffectFinished(effectTaskTemp.externalId);
                    }
                } else {
                    if (callbackEx == null) {
                        return ;
                    }
                    callbackEx.onAudioEffectFinished(effectTaskTemp.externalId);
                }
            }
        });
    }

    @Override
    public int onAudioRecvStats(RTCEngineAudioRecvStats rtcAudioRecvStats) {
        if (mStatisticCur != null) {
            mStatisticCur.setAudioRecvStats(rtcAudioRecvStats);
        }
        rtcAudioRecvStats.recycle();
        return 0;
    }

    @Override
    public int onAudioSendBweStats(RTCEngineAudioSendBweStats rtcAudioSendBweStats) {
        if (mStatisticCur != null) {
            mStatisticCur.setAudioSendBweStats(rtcAudioSendBweStats);
        }
        rtcAudioSendBweStats.recycle();
        return 0;
    }

    @Override
    public int onAudioSendStats(RTCEngineAudioSendStats rtcAudioSendStats) {
        if (mStatisticCur != null) {
            mStatisticCur.setAudioSendStats(rtcAudioSendStats);
        }
        rtcAudioSendStats.recycle();
        return 0;
    }

    @Override
    public int onChannelStats(RTCEngineChannelStats rtcChannelStats) {
        if (mStatisticCur != null) {
            mStatisticCur.setChannelStats(rtcChannelStats);
        }
        rtcChannelStats.recycle();
        return 0;
    }

    // 网络通知 ui 线程
    @Override
    public void onConnectUpdate(int state) {
        Trace.i("NERtcImpl", "onConnectUpdate: " + state);
        // All handling is posted to the UI thread so it is ordered with the other state changes.
        postOnUI(() -> {
            // 1: media fail over, 0: force fail over, 2: ICE connection timeout
            if (state == 1) {
                if (mRtcEngine == null) {
                    return;
                }
                // 启动网络切换，需要重启所有流
                Trace.w("NERtcImpl", "onConnectUpdate in kRtcICEConnectionMediaFailOver so stop all and start all");
                // Media failover: local audio and video are restarted on the new path and cached
                // mutes applied again.
                if (mUserSelf.isAudioStarted) {
                    mRtcEngine.stopAudio();
                    mRtcEngine.startAudio();
                }
                if (mUserSelf.isVideoStarted) {
                    stopLocalVideoInternal();
                    startLocalVideoInternal();
                }
                tryMuteAudioInternal();
                tryMuteVideoInternal();

                // Only the remote user at index 0 is resubscribed, with unsubscribe before
                // subscribe for each stream. With no remote users, nothing more is done.
                RtcUserInfo userInfo = mUserSparseArray.size() > 0 ? mUserSparseArray.valueAt(0) : null;
                if (userInfo == null) { // 单人模式
                    return ;
                }
                if (userInfo.isAudioSubscribed) {
                    mRtcEngine.unsubscribeAudio(userInfo.userId);
                }
                if (userInfo.isVideoSubscribed) {
                    mRtcEngine.unsubscribeVideo(userInfo.userId, userInfo.videoSourceId);
                }
                if (userInfo.isAudioSubscribed) {
                    mRtcEngine.subscribeAudio(userInfo.userId);
                }
                if (userInfo.isVideoSubscribed) {
                    mRtcEngine.subscribeVideo(userInfo.userId, userInfo.videoSubProfile, userInfo.videoSourceId);
                    initRender(userInfo.userId, userInfo.videoRender);
                    mRtcEngine.setRemoteVideoRender(userInfo.videoRender, userInfo.userId);
                }
            } else if (state == 0) {
                Trace.w("NERtcImpl", "onConnectUpdate in kRtcICEConnectionForceFailOver so leaveRoom for fail over");
                // Forced failover: the room is left on purpose with mFailOverLeave set, and
                // onLeaveRoom then rejoins at once instead of reporting a leave.
                mFailOverLeave = true;
                mRtcEngine.leaveRoom(RTCSessionLeaveReason.kRtcSessionLeaveForFailOver);
            } else if (state == 2) {
                NetworkMonitorAutoDetect.ConnectionType networkType = NetworkMonitor.getInstance().getCurrentConnectionType();
                // ICE timeout is acted on only with WIFI, 4G or 3G and only while JOINED. Other
                // networks are left for onConnectionTypeChanged to handle.
                if (networkType == NetworkMonitorAutoDetect.ConnectionType.CONNECTION_WIFI ||
                                networkType == NetworkMonitorAutoDetect.ConnectionType.CONNECTION_4G ||
                                networkType == NetworkMonitorAutoDetect.ConnectionType.CONNECTION_3G) {
                    // 3: joined
                    if (mStatus == STATUS_JOINED) {
                        // When retries are used up, the app is disconnected with the mapped state:
                        // 2 becomes 30002.
                        if (isServerRetryUseUp()) {
                            Trace.w("NERtcImpl", "onConnectUpdate in kRtcICEConnectionTimeout , but server up");
                            callOnDisconnect(engineCodeToRtcCode(state));
                            return;
                        }
                        Trace.w("NERtcImpl", "onConnectUpdate in kRtcICEConnectionTimeout so so clear relay and reconnect");
                        if (mUserSelf.isAudioStarted) {
                            mRtcEngine.stopAudio();
                        }
                        if (mUserSelf.isVideoStarted) {
                            stopLocalVideoInternal();
                        }
                        // The relay servers are cleared with an empty param, local media is
                        // stopped, and ReconnectRunnable then rejoins through the next turn
                        // server.
                        mRtcEngine.updateRelayServerURL(new RTCIceServerParam());
                        postReconnectRunnable();
                        this.postConnectStateChange(4, 9);
                    } else {
                        Trace.w("NERtcImpl", "onConnectUpdate in kRtcICEConnectionTimeout but stats not joined so ignore ， stats : " + mStatus);
                    }
                } else {
                    Trace.w("NERtcImpl", "onConnectUpdate in kRtcICEConnectionTimeout but networkType is: " + NetworkChangeEvent.getNetwork(networkType) + " so ignore");
                }
            }
        });
    }

    @Override
    public void onConnectionTypeChanged(NetworkMonitorAutoDetect.ConnectionType type) {
        int rtcType = type.ordinal();
        Trace.i("NERtcImpl","onConnectionTypeChanged connectionType: " + rtcType + "  " + NetworkChangeEvent.getNetwork(type));
        if (type == NetworkMonitorAutoDetect.ConnectionType.CONNECTION_WIFI
                || type == NetworkMonitorAutoDetect.ConnectionType.CONNECTION_4G
                || type == NetworkMonitorAutoDetect.ConnectionType.CONNECTION_3G) {
            // 切换到其他网络
            if (mStatus == STATUS_JOINED) {
                if (mRtcEngine != null) {
                    Trace.w("NERtcImpl","onConnectionTypeChanged to: " + NetworkChangeEvent.getNetwork(type) + " so call engine reconnect");
                    int res = mRtcEngine.reconnect();
                    if (res == 0) {
                        Trace.i("NERtcImpl", "reconnect success");
                    } else {
                        Trace.e("NERtcImpl", "reconnect failed: " + res);
                    }
                }
            } else {
                Trace.w("NERtcImpl","onConnectionTypeChanged to: " + NetworkChangeEvent.getNetwork(type) + " but stats not joined , stats : " + mStatus);
            }
        }
        // Outages are reported as a pair. Example: NONE at event time 1000 stores 1000; WIFI at
        // 4000 first commits a NONE event with 1000, then a WIFI event with 4000.
        if (type != NetworkMonitorAutoDetect.ConnectionType.CONNECTION_NONE
                && this.mPreConnectionTimeMs != 0) {
            long noneTime = this.mPreConnectionTimeMs;
            NetworkChangeEvent.commit(NetworkMonitorAutoDetect.ConnectionType.CONNECTION_NONE, noneTime);
            this.mPreConnectionTimeMs = 0;
        }
        long ts = PluginManager.getEventTimestamp();
        if (type == NetworkMonitorAutoDetect.ConnectionType.CONNECTION_NONE) {
            this.mPreConnectionTimeMs = ts;
        } else {
            NetworkChangeEvent.commit(type, ts);
        }
        NERtcCallbackEx callback = getCallbackEx();
        if (callback != null) {
            callback.onConnectionTypeChanged(rtcType);
        }
    }

    @Override
    public void onDisconnect(int reason) {
        Trace.i("NERtcImpl", "onDisconnect reason: " + reason + " remoteUserLeaveOnP2P: " + mUserLeaveOnP2P);
        postOnUI(() -> {
            if (mUserSelf.isVideoStarted) {
                stopLocalVideoInternal();
            }
            // 已先收到 onUserLeave，按频道关闭处理
            if (mUserLeaveOnP2P && reason != 0) {
                Trace.i("NERtcImpl", "received onDisconnect reason: " + reason + " but first received onUserLeave so call onLeaveChannel LOCAL_ERROR_CHANNEL_CLOSED");
                dealLeaveRoom(30207, true);
                return;
            }

            // Codes -204 and -205 may be retried: while joined and retries remain, a reconnect is
            // posted with reason 8 for -204 and 9 for -205. Used-up retries disconnect with 30204
            // or 30205.
            if (reason == -204 || reason == -205) {
                // 尝试重连
                if (isServerRetryUseUp()) {
                    Trace.i("NERtcImpl", "reconnect server use up , so call disconnect");
                    callOnDisconnect(engineCodeToRtcCode(reason));
                    PluginManager.leaveRoomDone();
                } else {
                    if (mStatus == STATUS_JOINED) {
                        Trace.w("NERtcImpl", "onDisconnect start to reConnect ");
                        postReconnectRunnable();
                        this.postConnectStateChange(4, reason == -204 ? 8 : 9);
                    } else {
                        Trace.w("NERtcImpl", "onDisconnect but status not joined so ignore");
                    }
                }
            } else if (reason == 0) {
                Trace.i("NERtcImpl", "onDisconnect reason: " + reason + " so ignore");
            } else { // 真正的disconnect
                Trace.i("NERtcImpl", "onDisconnect reason: " + reason + " so call mCallback.onDisconnect");
                // Any other non-zero reason cleans up without notify, then reports onDisconnect;
                // the app gets onDisconnect instead of onLeaveChannel.
                dealLeaveRoom(engineCodeToRtcCode(reason), false);
                callOnDisconnect(engineCodeToRtcCode(reason));
                PluginManager.leaveRoomDone();
            }
        });
    }

    @Override
    public void onFirstAudioDataReceived(long userID) {
        // Reported as event type 0 here and type 1 for video, then posted to the app.
        Trace.i("NERtcImpl", "onFirstAudioDataReceived userID: " + userID);
        FirstPacketRecvEvent.commit(0, userID);
        postOnUI(() -> {
            NERtcCallbackEx callback = getCallbackEx();
            if (callback != null) {
                callback.onFirstAudioDataReceived(userID);
            }
        });
    }

    @Override
    public void onFirstAudioDataSent(long elapsed) {
        Trace.i("NERtcImpl", "onFirstAudioDataSent timeMs: " + elapsed);
        FirstPacketSentEvent.commit(0);
    }

    @Override
    public void onFirstAudioFrameDecoded(long userID, long elapsed) {
        Trace.i("NERtcImpl", "onFirstAudioFrameDecoded userID: " + userID + " timeMs: " + elapsed);
        // The engine's elapsed value is shifted by PluginManager's time difference before
        // reporting.
        long localTs = elapsed + PluginManager.getEventDiffTimeMS();
        FirstPacketDecodeEvent.commit(0, localTs, userID);
        postOnUI(() -> {
            NERtcCallbackEx callback = getCallbackEx();
            if (callback != null) {
                callback.onFirstAudioFrameDecoded(userID);
            }
        });
    }

    /**
     * Only reported as an event; the app is not told.
     */
    @Override
    public void onFirstVideoCompleteFrameReceived(long userID, String videoSourceId, long timeMS) {
        PluginManager.reportEvent(new FirstRecvVideoFrameCompleteEvent(userID));
    }

    @Override
    public void onFirstVideoDataReceived(long userID, String videoSourceId) {
        Trace.i("NERtcImpl", "onFirstVideoDataReceived userID: " + userID);
        FirstPacketRecvEvent.commit(1, userID);
        postOnUI(() -> {
            NERtcCallbackEx callback = getCallbackEx();
            if (callback != null) {
                callback.onFirstVideoDataReceived(userID);
            }
        });

    }

    @Override
    public void onFirstVideoDataSent(long elapsed) {
        Trace.i("NERtcImpl", "onFirstVideoDataSent timeMs: " + elapsed);
        FirstPacketSentEvent.commit(1);
    }

    @Override
    public void onFirstVideoFrameDecoded(long userID, String videoSourceId, long elapsed, int width, int height) {
        // Video counterpart of the audio decode event; the app also gets the frame size.
        Trace.i("NERtcImpl", "onFirstVideoFrameDecoded userID: " + userID + " width: " + width +  " height: " + height + " timeMs: " + elapsed);
        long localTs = elapsed + PluginManager.getEventDiffTimeMS();
        FirstPacketDecodeEvent.commit(1, localTs, userID);
        postOnUI(() -> {
            NERtcCallbackEx callback = getCallbackEx();
            if (callback != null) {
                callback.onFirstVideoFrameDecoded(userID, width, height);
            }
        });
    }

    @Override
    public void onFirstVideoFrameToRender(long userID, String videoSourceId, long timeMS) {
        PluginManager.reportEvent(new FirstVideoToRenderEvent(userID));
    }

    @Override
    public void onJoinRoom(long uid, int result) {
        int realErrorCode = engineCodeToRtcCode(result);
        Trace.i("NERtcImpl", "onJoinRoom userID: " + uid + " result: " + realErrorCode);
        postOnUI(() -> {
            mUserServerTmp.clear();
            mFailOverLeave = false;
            long joinTimeMS = 0;
            // 5: reconnecting
            if (this.mStatus  == STATUS_REJOING) {
                ReLoginEvent.commit(mMediaServer, mMultiMode, mServerRecordAudio, mServerRecordVideo,
                        mServerRecordSpeaker, mServerRecordMode, realErrorCode);
            } else {
                if (result == 0) {
                    joinTimeMS = System.currentTimeMillis() - this.mCallJoinTimeMs;
                }
                LoginEvent.commit(mMediaServer, mMultiMode, mServerRecordAudio, mServerRecordVideo,
                        mServerRecordSpeaker, mServerRecordMode, realErrorCode, joinTimeMS, this.mSignalTimeElapsed,
                        NetworkMonitor.getInstance().getCurrentConnectionType(), mChannelProfile, mIsEmulator);
            }

            // On success, status becomes JOINED, the retry count and pending reconnect are
            // cleared, and media starts.
            if (realErrorCode == 0) {
                tryCount = 0;
                clearReconnectRunnable();
                int old = this.mStatus;
                this.mStatus = STATUS_JOINED;
                // Video starts on a first join when auto-start is on, or on any join when video
                // was already marked started, including video requested during a rejoin. A running
                // preview is stopped first.
                if ((mAutoStartVideo && !mHasFailOver) || mUserSelf.isVideoStarted) {
                    Trace.i("NERtcImpl", "onJoinRoom sdk startVideo profile: " + getVideoProfile()
                            + " frontCamera: " + mFrontCamera);
                    mUserSelf.isVideoStarted = true;
                    if (mUserSelf.isVideoPreview) {
                        mRtcEngine.stopPreview();
                        mUserSelf.isVideoPreview = false;
                    }
                    // 开启本地视频
                    startLocalVideoInternal();
                    FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO, true,  String.valueOf(getVideoProfile()));
                    recoverCameraParam();
                }
                // Audio follows the same rule with mAutoStartAudio and isAudioStarted.
                if ((mAutoStartAudio && !mHasFailOver) || mUserSelf.isAudioStarted) {
                    Trace.i("NERtcImpl", "onJoinRoom sdk startAudio");
                    mUserSelf.isAudioStarted = true;
                    mRtcEngine.startAudio();
                    FunctionEvent.commit(FunctionEvent.FUNCTION_AUDIO, true,  null);
                }
                // Mutes cached while not joined, or before a reconnect, are applied to the new
                // media.
                tryMuteAudioInternal();
                tryMuteVideoInternal();
                // A successful rejoin gives onReJoinChannel and Connected (3) with reason 7; a
                // first join gives onJoinChannel with the join time and Connected with reason 6.
                if (old == STATUS_REJOING) {
                    NERtcCallbackEx callback = getCallbackEx();
                    if (callback != null) {
                        callback.onReJoinChannel(realErrorCode, this.mChannelId);
                    }
                    this.postConnectStateChange(3, 7);
                } else {
                    this.mStatisticIndex = 0;
                    if (this.mCallback != null) {
                        this.mCallback.onJoinChannel(realErrorCode, this.mChannelId, joinTimeMS);
                    }
                    this.postConnectStateChange(3, 6);
                }
            } else {
                if (this.mStatus == STATUS_REJOING) {
                    // During a rejoin, -103 stops retrying and disconnects. Other errors repost
                    // the reconnect while retries remain.
                    if (result == -103) {
                        Trace.w("NERtcImpl", "reconnect joinRoom failed return: " + result + ", so call onDisconnect");
                        this.mStatus = STATUS_NONE;
                    } else {
                        if (!isServerRetryUseUp()) {
                            long useTime = System.currentTimeMillis() - this.mReconnectStartTime;
                            Trace.i("NERtcImpl", "reconnect joinRoom failed use time: " + useTime);
                            postReconnectRunnable();
                            return;
                        } else {
                            Trace.w("NERtcImpl", "reconnect joinRoom failed and reconnect server use up, so call onDisconnect");
                        }
                    }
                    callOnDisconnect(realErrorCode);
                } else {
                    // A failed first join returns status to NONE and reports Failed (5) with
                    // reason JoinChannelFailed (11).
                    this.mStatus = STATUS_NONE;
                    if (this.mCallback != null) {
                        this.mCallback.onJoinChannel(realErrorCode, this.mChannelId, 0);
                    }
                    this.postConnectStateChange(5, 11);
                }
            }
        });
    }

    @Override
    public void onLeaveRoom(int code) {
        // Mapped before posting; a normal leave with 0 stays 0.
        final int realCode = engineCodeToRtcCode(code);
        Trace.i("NERtcImpl", "onLeaveRoom: " + realCode);

        postOnUI(() -> {
            // A leave that onConnectUpdate(0) caused on purpose rejoins at once and is not
            // reported to the app.
            if (mFailOverLeave) {
                Trace.w("NERtcImpl", "onLeaveRoom in fail over flag so reConnect immediately");
                mFailOverLeave = false;
                reJoinInternal();
            } else {
                dealLeaveRoom(realCode, true);
                PluginManager.leaveRoomDone();
            }
        });
    }

    @Override
    public void onLiveStreamState(final String url, final String tag, final int code) {
        // The app receives tag before url, the reverse of the engine's order.
        mUIHandler.post(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onLiveStreamState(tag, url, code);
            }
        });
    }

    @Override
    public void onMediaConnectionStatusUpdate(int state, long uid, int scenes) {
        Trace.i("NERtcImpl", "onMediaConnectionStatusUpdate , status : " + state +
                " , uid : " + uid + " , type : " + scenes);

        postOnUI(() -> {
            if (state == 0) {
                // restart local audio/video and reapply mute state
                if (mUserSelf.isAudioStarted) {
                    mRtcEngine.stopAudio();
                    mRtcEngine.startAudio();
                }
                if (mUserSelf.isVideoStarted) {
                    stopLocalVideoInternal();
                    startLocalVideoInternal();
                }
                tryMuteAudioInternal();
                tryMuteVideoInternal();
            } else if (state == 1) {
                // resubscribe other users' audio/video
                if (uid > 0) {
                    if (scenes == 0 || scenes == 100) {
                        tryReSubscribeAudio(uid);
                    }
                    if (scenes == 1 || scenes == 2 || scenes == 100) {
                        tryReSubscribeVideo(uid);
                    }
                } else {
                    // resubscribe all
                    if (scenes == 0 || scenes == 100) {
                        int size = mUserSparseArray.size();
                        for (int i = 0; i < size; i++) {
                            tryReSubscribeAudio(mUserSparseArray.keyAt(i));
                        }
                    }
                    if (scenes == 1 || scenes == 2 || scenes == 100) {
                        int size = mUserSparseArray.size();
                        for (int i = 0; i < size; i++) {
                            tryReSubscribeVideo(mUserSparseArray.keyAt(i));
                        }
                    }
                }
            }
        });
    }

    @Override
    public int onPlayoutAudioLevelStats(RTCAudioLevelInfo[] audioLevelInfos, int length, int type) {
        // Builds the array on the engine thread and posts it. Nothing is posted when length is 0.
        // Values are copied into new objects before posting.
        if (mIsAudioLevelCallback && getCallbackEx() != null) {
            NERtcAudioVolumeInfo[] infoArray = new NERtcAudioVolumeInfo[length];
            if (length > 0) {
                int i = 0;
                for (RTCAudioLevelInfo audioLevelInfo : audioLevelInfos) {
                    NERtcAudioVolumeInfo nertcAudioVolumeInfo = new NERtcAudioVolumeInfo();
                    nertcAudioVolumeInfo.uid = audioLevelInfo.getUserId();
                    nertcAudioVolumeInfo.volume = audioLevelInfo.getLevel();
                    infoArray[i] = nertcAudioVolumeInfo;
                    i++;
                }
                postOnUI(() -> {
                    NERtcCallbackEx callbackEx = getCallbackEx();
                    if (callbackEx != null) {
                        callbackEx.onRemoteAudioVolumeIndication(infoArray, type);
                    }
                });
            }

        }
        return 0;
    }

    @Override
    public int onRecordingAudioLevelStats(int level) {
        // The mute check happens when the posted task runs, so a muted user reports 0.
        if (mIsAudioLevelCallback && getCallbackEx() != null) {
            postOnUI(() -> {
                NERtcCallbackEx callbackEx = getCallbackEx();
                if (callbackEx != null) {
                    callbackEx.onLocalAudioVolumeIndication(mUserSelf.isAudioMuted ? 0 : level);
                }
            });
        }
        return 0;
    }

    @Override
    public void onSignalRestart() {
        // The signal restarted: reJoinInternal rejoins on the current server, and does nothing if
        // a rejoin is already running.
        Trace.i("NERtcImpl", "onSignalRestart");

        postOnUI(() -> {
            Trace.i("NERtcImpl", "onSignalRestart , so call reJoinInternal");
            reJoinInternal();
        });
    }

    @Override
    public int onStatsChanged(long userId, String name, String vaule, int type) {
        // The value string is converted by type: 0 to Integer, 1 to a boolean that is true only
        // for "1", 3 to Long, 4 to Float; other types stay strings. A parse failure is logged and
        // nothing is reported.
        try {
            Object obj = vaule;
            if (type == 0) {
                // int type
                obj = Integer.valueOf(vaule);
            } else if (type == 1) {
                // boolean type
                obj = "1".equalsIgnoreCase(vaule);
            } else if (type == 3) {
                // long
                obj = Long.valueOf(vaule);
            } else if (type == 4) {
                // float type
                obj = Float.valueOf(vaule);
            }

            long realUid = userId;
            // The local user is reported with uid -1.
            if (realUid == GlobalRef.localUid) {
                realUid = -1;
            }

            PluginManager.reportEvent(new StatsChangeEvent(name, obj, realUid));
        } catch (Exception e) {
            Trace.e("NERtcImpl", "report stats change event error , e: " + Log.getStackTraceString(e));
        }

        return 0;
    }

    @Override
    public void onSyncFinished(int type) {
        Trace.i("NERtcImpl", "onSyncFinished type: " + type);

        postOnUI(() -> {
            // After a type 0 sync, cached users the server did not announce are removed. They are
            // collected first and removed in a second pass so mUserSparseArray is not changed
            // while it is being walked. The app gets onUserLeave with code 0 for each.
            if (type == 0) {
                try {
                    LongSparseArray<RtcUserInfo> maybeDelUserInfo = new LongSparseArray<>();
                    // first find out no sync user
                    int size = mUserSparseArray.size();
                    for (int i = 0; i < size; i++) {
                        RtcUserInfo userInfo = mUserSparseArray.valueAt(i);
                        if (mUserServerTmp.get(userInfo.userId) == null) {
                            maybeDelUserInfo.put(userInfo.userId, userInfo);
                        }
                    }

                    // second clear no sync user and release render
                    size = maybeDelUserInfo.size();
                    for (int i = 0; i < size; i++) {
                        RtcUserInfo userInfo = maybeDelUserInfo.valueAt(i);
                        Trace.i("NERtcImpl", "onSyncFinished user: " + userInfo.userId
                                + " not in server so remove cache and call onUserLeave");
                        userLeave(userInfo.userId, 0);
                    }

                    mUserServerTmp.clear();
                } catch (Exception e) {
                    Trace.w("NERtcImpl", "onSyncFinished error: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public int onSystemStats(RTCEngineSystemStats systemStats) {
        // Closes the stats round 150 ms later on the UI thread: it stores system stats, files the
        // bean, updates the log frequency, sends stats to the observer and starts a new bean.
        // Every 30 rounds the manager is committed; at 2000 ms per round that is 60000 ms.
        postOnUI(() -> {
            if (mStatisticCur != null) {
                mStatisticCur.setSystemStats(systemStats);
                mStatisticManager.addStatisticBean(mStatisticCur);
            }

            setStatsLogFrequency();

            statsToObserver();

            // reset statistic data
            mStatisticCur = new StatisticBean();
            mStatisticIndex++;
            if (mStatisticIndex >= 30) {
                mStatisticManager.commit();
                mStatisticIndex = 0;
            }
        }, 150);
        return 0;
    }

    @Override
    public void onTakeSnapShot(long uid, Bitmap src) {
        Trace.i("NERtcImpl", "onTakeSnapShot uid: " + uid + " bitmap: " + src);
    }

    @Override
    public void onTimestampUpdate(long taskId, long currentTimestamp) {
        // Only the current mixing task's timestamps reach the app; effect tasks are ignored.
        postOnUI(() -> {
            if (mAudioMixingTask != null && mAudioMixingTask.taskId == taskId) {
                NERtcCallbackEx callbackEx = getCallbackEx();
                if (callbackEx != null) {
                    callbackEx.onAudioMixingTimestampUpdate(currentTimestamp);
                }
            }
        });
    }

    @Override
    public void onUserAudioMute(long uid) {
        Trace.i("NERtcImpl", "onUserAudioMute: " + uid);

        // Marks the cached user muted, if present, and reports it as onUserAudioMute with true.
        postOnUI(() -> {
            if (mUserSparseArray.get(uid) != null) {
                mUserSparseArray.get(uid).isAudioMuted = true;
            }
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onUserAudioMute(uid, true);
            }
        });
    }

    @Override
    public void onUserAudioStart(long uid) {
        Trace.i("NERtcImpl", "onUserAudioStart: " + uid);

        // The app is told only when the cached user was not already marked started, so a repeat
        // start after a reconnect is not reported twice. It subscribes when auto-subscribe is on
        // or the user was subscribed before. A uid not yet cached is still reported and, with
        // auto-subscribe, subscribed.
        postOnUI(() -> {
            boolean needCallback;
            boolean needSub;

            // if audio is already started in cache, then no callback
            needCallback = mUserSparseArray.get(uid) == null || !mUserSparseArray.get(uid).isAudioStarted;
            if (mUserSparseArray.get(uid) != null) {
                mUserSparseArray.get(uid).isAudioStarted = true;
            }

            // subscribe if auto subscribe is on or the user has subscribed before
            needSub = mUserSparseArray.get(uid) != null
                    && mUserSparseArray.get(uid).isAudioSubscribed;
            if (mRtcEngine != null && (mAutoSubscribeAudio || needSub)) {
                if (mUserSparseArray.get(uid) != null) {
                    mUserSparseArray.get(uid).isAudioSubscribed = true;
                }
                Trace.i("NERtcImpl", "onUserAudioStart: " + uid + " sdk subscribeAudio");
                mRtcEngine.subscribeAudio(uid);

                FunctionEvent.commit(FunctionEvent.FUNCTION_AUDIO_SUB, true, null, uid);
            }

            if (needCallback) {
                if (mCallback != null) {
                    mCallback.onUserAudioStart(uid);
                }
            } else {
                Trace.i("NERtcImpl", "onUserAudioStart: " + uid + " has already in cache so do not callback");
            }
        });
    }

    @Override
    public void onUserAudioStop(long uid) {
        Trace.i("NERtcImpl", "onUserAudioStop: " + uid);

        postOnUI(() -> {
            // The subscribe flag is kept, so the stream is resubscribed when the user starts
            // again.
            if (mUserSparseArray.get(uid) != null) {
                mUserSparseArray.get(uid).isAudioStarted = false;
            }
            if (mCallback != null) {
                mCallback.onUserAudioStop(uid);
            }
        });
    }

    @Override
    public void onUserAudioUnMute(long uid) {
        Trace.i("NERtcImpl", "onUserAudioUnMute: " + uid);

        postOnUI(() -> {
            // Clears the cached muted flag and reports onUserAudioMute with false.
            if (mUserSparseArray.get(uid) != null) {
                mUserSparseArray.get(uid).isAudioMuted = false;
            }
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onUserAudioMute(uid, false);
            }
        });
    }

    @Override
    public void onUserJoin(long uid, String userName) {
        Trace.i("NERtcImpl", "onUserJoin userID: " + uid);

        postOnUI(() -> {
            // The uid is recorded for onSyncFinished. onUserJoined is sent only the first time a
            // uid enters the cache, so users announced again after a reconnect are not reported
            // twice.
            mUserServerTmp.put(uid, uid);

            boolean isFirst = (mUserSparseArray.get(uid) == null);

            mUserLeaveOnP2P = false;

            if (mUserSparseArray.get(uid) == null) {
                RtcUserInfo userInfo = new RtcUserInfo();
                userInfo.userId = uid;
                mUserSparseArray.put(uid, userInfo);
            }

            // then callback
            if (isFirst) {
                if (mCallback != null) {
                    mCallback.onUserJoined(uid);
                }
            } else {
                Trace.i("NERtcImpl", "onUserJoin userID: " + uid + " has already in cache so do not callback");
            }
        });
    }

    @Override
    public void onUserLeave(long uid, int reason) {
        Trace.i("NERtcImpl", "onUserLeave userID: " + uid + " reason: " + reason);

        postOnUI(() -> {
            // for p2p so flag
            mUserLeaveOnP2P = !mMultiMode;

            // Reasons 1 and 2 are ignored and the user stays cached; other reasons remove the user
            // and notify the app.
            if (reason == 1 || reason == 2) {
                Trace.i("NERtcImpl", "onUserLeave userID: " + uid + " reason: " + reason + " so ignore");
                return;
            }

            Trace.i("NERtcImpl", "onUserLeave userID: " + uid + " clearUser and release render");
            userLeave(uid, reason);

        });
    }

    @Override
    public int onUserNetworkStats(RTCNetworkStatus[] networkStatuses, int length) {
        // Statuses are copied into new objects on the calling thread, so the UI task reads values
        // captured at call time. Unknown uids are skipped.
        if (networkStatuses != null) {
            RTCNetworkStatus[] networkStatuses2 = new RTCNetworkStatus[networkStatuses.length];
            for (int i = 0; i < networkStatuses.length; i++) {
                RTCNetworkStatus status2 = new RTCNetworkStatus();
                status2.setUserId(networkStatuses[i].getUserId());
                status2.setUpStatus(networkStatuses[i].getUpStatus());
                status2.setDownStatus(networkStatuses[i].getDownStatus());
                networkStatuses2[i] = status2;
            }
            postOnUI(() -> {
                for (RTCNetworkStatus status : networkStatuses2) {
                    RtcUserInfo userInfo = (status.getUserId() == mUserSelf.userId ? mUserSelf : mUserSparseArray.get(status.getUserId()));
                    if (userInfo != null) {
                        userInfo.upStatus = status.getUpStatus();
                        userInfo.downStatus = status.getDownStatus();
                    }
                }
            });
        }
        return 0;
    }

    @Override
    public void onUserVideoMute(long uid, String sourceId) {
        Trace.i("NERtcImpl", "onUserVideoMute: " + uid);

        postOnUI(() -> {
            if (mUserSparseArray.get(uid) != null) {
                mUserSparseArray.get(uid).isVideoMuted = true;
            }
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onUserVideoMute(uid, true);
            }
        });
    }

    @Override
    public void onUserVideoProfileUpdate(long uid, String sourceId, int maxProfile) {
        Trace.i("NERtcImpl", "onUserVideoProfileUpdate userID: " + uid + " maxProfile: " + maxProfile);
        postOnUI(() -> {
            // The app is told only when the cached max profile changes; an unknown uid is always
            // reported.
            boolean needCallback;
            // check status is already exist
            needCallback = !(mUserSparseArray.get(uid) != null &&
                    mUserSparseArray.get(uid).maxProfile == maxProfile);
            if (mUserSparseArray.get(uid) != null) {
                mUserSparseArray.get(uid).maxProfile = maxProfile;
            }

            if (needCallback) {
                NERtcCallbackEx callbackEx = getCallbackEx();
                if (callbackEx != null) {
                    callbackEx.onUserVideoProfileUpdate(uid, maxProfile);
                }
            } else {
                Trace.i("NERtcImpl", "onUserVideoProfileUpdate: " + uid + " has already in cache so do not callback");
            }
        });
    }

    @Override
    public void onUserVideoStart(long uid, String sourceId, int maxProfile) {
        Trace.i("NERtcImpl", "onUserVideoStart userID: " + uid + " maxProfile: " + maxProfile + " sourceID: " + sourceId);
        // The publish profile and source id are cached for later subscribes. Video is subscribed
        // only when the app subscribed earlier; there is no auto-subscribe. onUserVideoStart is
        // sent only when the cached user was not already marked started.
        postOnUI(() -> {
            try {
                boolean needCallback;
                boolean needSub;

                // check status is already exist
                needCallback = !(mUserSparseArray.get(uid) != null &&
                        mUserSparseArray.get(uid).isVideoStarted);
                if (mUserSparseArray.get(uid) != null) {
                    mUserSparseArray.get(uid).isVideoStarted = true;
                    mUserSparseArray.get(uid).videoPubProfile = maxProfile;
                    mUserSparseArray.get(uid).videoSourceId = sourceId;
                }

                // if user don't sub video, then do not sub
                needSub = mUserSparseArray.get(uid) != null
                        && mUserSparseArray.get(uid).isVideoSubscribed;
                if (mRtcEngine != null && needSub) {
                    mUserSparseArray.get(uid).isVideoSubscribed = true;

                    //sub video
                    Trace.i("NERtcImpl", "onUserVideoStart: " + uid + " sdk subscribeVideo profile: "
                            + mUserSparseArray.get(uid).videoSubProfile + " sourceID: " + mUserSparseArray.get(uid).videoSourceId);
                    mRtcEngine.subscribeVideo(uid, mUserSparseArray.get(uid).videoSubProfile, mUserSparseArray.get(uid).videoSourceId);

                    IVideoRender render = mUserSparseArray.get(uid).videoRender;
                    if (render != null) {
                        initRender(uid, render);

                        mRtcEngine.setRemoteVideoRender(render, uid);
                    } else {
                        Trace.w("NERtcImpl", "onUserVideoStart , but not render is null , uid :  " + uid);
                    }

                    FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO_SUB, true, String.valueOf(mUserSparseArray.get(uid).videoSubProfile), uid);
                }

                // then callback video
                if (needCallback) {
                    if (mCallback != null) {
                        mCallback.onUserVideoStart(uid, maxProfile);
                    }
                } else {
                    Trace.i("NERtcImpl", "onUserVideoStart: " + uid + " has already in cache so do not callback");
                }
            } catch (Exception e) {
                Trace.e("NERtcImpl", "onUserVideoStart failed: " + e.getMessage());
            }
        });
    }

    @Override
    public void onUserVideoStop(long uid, String sourceId) {
        Trace.i("NERtcImpl", "onUserVideoStop userID: " + uid);

        postOnUI(() -> {
            // The subscribe flag is kept for the next start; only the started flag is cleared.
            if (mUserSparseArray.get(uid) != null) {
                mUserSparseArray.get(uid).isVideoStarted = false;
            }
            if (mCallback != null) {
                mCallback.onUserVideoStop(uid);
            }
        });
    }

    @Override
    public void onUserVideoUnMute(long uid, String sourceId) {
        Trace.i("NERtcImpl", "onUserVideoUnMute: " + uid);

        postOnUI(() -> {
            // Clears the cached video mute and reports onUserVideoMute with false.
            if (mUserSparseArray.get(uid) != null) {
                mUserSparseArray.get(uid).isVideoMuted = false;
            }
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onUserVideoMute(uid, false);
            }
        });
    }

    @Override
    public void onVideoDeviceStageChange(String devicePath, int deviceType, int stage) {
        Trace.i("NERtcImpl", "onVideoDeviceStageChange deviceID: " + devicePath
                + " deviceType: " + deviceType + " deviceState: " + stage);

        // Stage 3 becomes onError(50303), and stages 1 and 2 are reported to the app without an
        // error.
        if (stage != 1 && stage != 2) {// other states are reported as errors
            DeviceStateEvent.commit(devicePath, stage, false);
            Trace.e("NERtcImpl", "onVideoDeviceStageChange error: " + stage);
            onError(50300 + stage);
        }

        postOnUI(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onVideoDeviceStageChange(stage);
            }
        });
    }

    @Override
    public int onVideoRecvBweStats(RTCEngineVideoRecvBweStats bweStats) {
        // Dropped without a bean; recycled after the setter.
        if (mStatisticCur != null) {
            mStatisticCur.setVideoRecvBweStats(bweStats);
        }
        bweStats.recycle();
        return 0;
    }

    @Override
    public int onVideoRecvStats(RTCEngineVideoRecvStats recvStats) {
        // The renderer fps values cached by NERtcRendererEvents are added to the remote video
        // stats before the engine stats are stored.
        if (mStatisticCur != null) {
            RtcUserInfo userInfo = mUserSparseArray.get(recvStats.getUserID());
            if (userInfo != null) {
                mStatisticCur.setVideoRecvExtraStats(recvStats.getUserID(), userInfo.renderFps, userInfo.toRenderFps);
            }
            mStatisticCur.setVideoRecvStats(recvStats);
        }
        recvStats.recycle();
        return 0;
    }

    @Override
    public int onVideoSendBweStats(RTCEngineVideoSendBweStats bweStats) {
        // Unlike the other stats callbacks, this one creates the bean when none exists, so a round
        // can start here before the first onSystemStats.
        if (mStatisticCur == null) {
            mStatisticCur = new StatisticBean();
        }
        mStatisticCur.setVideoSendBweStats(bweStats);
        bweStats.recycle();
        return 0;
    }

    @Override
    public int onVideoSendStats(RTCEngineVideoSendStats sendStats) {
        // Local video send stats; statsToObserver turns them into NERtcVideoSendStats.
        if (mStatisticCur != null) {
            mStatisticCur.setVideoSendStats(sendStats);
        }
        sendStats.recycle();
        return 0;
    }

    @Override
    public void onVolumeChange(int volume, int maxVolume) {
        // Reported as a percentage: volume 7 of 15 gives 7*100/15 = 46. A negative volume or a
        // maxVolume of 0 reports nothing.
        if (volume >= 0 && maxVolume > 0) {
            PluginManager.reportEvent(new AudioDeviceEvent(
                    AudioDeviceEvent.EventType.VOLUME,
                    "SystemVolumeChange",
                    String.valueOf(volume * 100 / maxVolume)));
        }

    }

    @Override
    public int pauseAllEffects() {
        Trace.i("NERtcImpl", "pauseAllEffects");

        // Pauses each cached effect by its app id; errors from pauseEffect are ignored and 0 is
        // returned.
        int size = mAudioEffectTasks.size();
        for (int i = 0; i < size; i++) {
            RtcAudioTask task = mAudioEffectTasks.valueAt(i);
            pauseEffect(task.externalId);
        }
        return 0;
    }

    @Override
    public int pauseAudioMixing() {
        Trace.i("NERtcImpl", "pauseAudioMixing");
        int error = 0;
        if (mAudioMixingTask != null && mRtcEngine != null) {
            mRtcEngine.pauseMixTask(mAudioMixingTask.taskId);
            mAudioMixingTask.paused = true;
        } else {
            Trace.e("NERtcImpl", "pauseAudioMixing failed AudioMixing not started");
            error = -500;
        }
        reportApiEvent("pauseAudioMixing", error, null);
        return error;
    }

    @Override
    public int pauseEffect(int effectId) {
        Trace.i("NERtcImpl", "pauseEffect: " + effectId);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "pauseEffect failed sdk uninitialized !");
            return -501;
        }
        // The paused flag is cached on the task; the engine result is not checked.
        RtcAudioTask task = mAudioEffectTasks.get(effectId);
        if (task == null) {
            Trace.e("NERtcImpl", "pauseEffect failed, effectId does not exist");
            return -400;
        } else {
            mRtcEngine.pauseMixTask(task.taskId);
            task.paused = true;
        }
        return 0;
    }

    @Override
    public int playEffect(int effectId, NERtcCreateAudioEffectOption option) {
        Trace.i("NERtcImpl", "playEffect: " + effectId + " option: " + option);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "playEffect failed sdk uninitialized !");
            return -501;
        }
        // A new id creates and starts a task. A known id resumes it and resets its remaining
        // loops, so it does not start from the beginning. loopCount 0 or less loops without end. A
        // negative engine task id is returned as the error and nothing is cached.
        RtcAudioTask task = mAudioEffectTasks.get(effectId);
        if (task == null) {
            task = new RtcAudioTask();
            task.type = 0;
            task.path = option.path;
            task.settingLoopCount = option.loopCount;
            task.loopCount = option.loopCount;
            task.looped = (option.loopCount <= 0);
            task.playbackEnabled = option.playbackEnabled;
            task.playbackVolume = option.playbackVolume;
            task.sendEnabled = option.sendEnabled;
            task.sendVolume = option.sendVolume;
            long taskId = mRtcEngine.createAudioMixTask(task.type, task.path, task.sendEnabled, sdkVolumeToLavaVolume(task.sendVolume), task.playbackEnabled, sdkVolumeToLavaVolume(task.playbackVolume));
            if (taskId < 0) {
                Trace.e("NERtcImpl", "playEffect failed: " + taskId);
                return (int) taskId;
            }
            task.taskId = taskId;
            task.externalId = effectId;
            mRtcEngine.addMixTask(task.taskId);
            Trace.i("NERtcImpl", "playEffect " + effectId + " success");
            mAudioEffectTasks.put(effectId, task);
        } else {
            task.loopCount = task.settingLoopCount;
            mRtcEngine.resumeMixTask(task.taskId);
        }
        return 0;
    }

    @Override
    public void postOnGLThread(Runnable r) {
        if (null != mEglHandler) {
            mEglHandler.post(r);
        }
    }

    @Override
    public boolean pushExternalVideoFrame(NERtcVideoFrame frame) {
        // Returns false without an engine or capturer, for a null frame, when neither video nor
        // preview is running, or during a rejoin. Format ordinals 3 and 4 are texture frames
        // converted to I420, 1 and 2 are converted by LavaYuvHelper, and others go to the capturer
        // as given.
        synchronized (mExternalLock) {
            boolean ok = false;
            //校验参数
            if (mRtcEngine == null || mExternalCapturer == null || null == frame || (!mUserSelf.isVideoStarted && !mUserSelf.isVideoPreview) || mStatus == STATUS_REJOING) {
                return ok;
            }
            switch (frame.format.ordinal()) {
                case 3:
                case 4:
                    //纹理格式，先转换为i420
                    if (null == mEglHandler) {
                        // new Handler() binds to the calling thread's looper, so the first texture
                        // frame must be pushed from a thread that has one.
                        mEglHandler = new Handler();
                        yuvConverter= new YuvConverter();
                    }


                    VideoFrame.TextureBuffer.Type type = VideoFrame.TextureBuffer.Type.OES;
                    if (frame.format == NERtcVideoFrame.Format.TEXTURE_RGB) {
                        type = VideoFrame.TextureBuffer.Type.RGB;
                    }
                    TextureBufferImpl textureBuffer = new TextureBufferImpl(frame.width, frame.height, type
                            , frame.textureId, RendererCommon.convertMatrixToAndroidGraphicsMatrix(frame.transformMatrix)
                            , mEglHandler, yuvConverter, null);
                    VideoFrame.I420Buffer i420Buffer = textureBuffer.toI420();
                    // Reallocated only when the size changes: 640x480 needs 640*480*3/2 = 460800
                    // bytes.
                    if (byteBuffer == null || byteBuffer.limit() != textureBuffer.getWidth()*textureBuffer.getHeight()*3/2) {
                        byteBuffer = ByteBuffer.allocateDirect(textureBuffer.getWidth()*textureBuffer.getHeight()*3/2);
                    }
                    byteBuffer.position(0);

                    YuvHelper.I420Copy(i420Buffer.getDataY(), i420Buffer.getStrideY(),
                            i420Buffer.getDataU(), i420Buffer.getStrideU(),
                            i420Buffer.getDataV(), i420Buffer.getStrideV(),
                            byteBuffer, frame.width, frame.height);
                    frame.data = byteBuffer.array();
                    // The I420 and texture buffers are released once the data has been copied out.
                    i420Buffer.release();
                    textureBuffer.release();
                    break;
                case 1:
                case 2:
                    // The I420 array is reused across frames of the same size; 1280x720 needs
                    // 1382400 bytes.
                    if (mExternalI420Buffer == null || mExternalI420Buffer.length != frame.width * frame.height * 3 / 2) {
                        mExternalI420Buffer = new byte[frame.width * frame.height * 3 / 2];
                    }
                    LavaYuvHelper.nativeToI420(frame.data, frame.width, frame.height, frame.format.ordinal(), mExternalI420Buffer);
                    frame.data = mExternalI420Buffer;
                    break;
                default:
                    //其他格式的数据直接交给引擎
                    break;
            }
            // The capturer gets the converted data with the frame's rotation; only a 0 return
            // counts as pushed.
            if (mExternalCapturer.putData(frame.data, frame.width, frame.height, frame.rotation) == 0) {
                ok = true;
            }
            return ok;
        }
    }

    /**
     * 释放资源，调用该方法，不再使用该类的功能
     */
    @Override
    public void release() {
        Trace.i("NERtcImpl", "release start");
        // The audio filter is dropped first so the join path cannot attach it again;
        // releaseInternal then runs on the main thread, blocking a caller on another thread.
        this.mAudioFrameFilter = null;

        if(isMainThread()) {
            releaseInternal();
        } else {
            ThreadUtils.runOnUiThreadBlocking(() -> {
                releaseInternal();
            });
        }

    }

    @Override
    public int removeLiveStreamTask(String taskId, DeleteLiveTaskCallback callback) {
        // 点对点模式下不支持直播任务
        int code = 0;
        // Unlike add and update, removal has no status check; only p2p mode is refused.
        if (!mMultiMode) {
            Trace.e("NERtcImpl", "removeLiveStreamTask  p2p mode");
            code = -700;
        }
        return LiveTaskHelper.removeLiveStreamTask(code, mRoomServerToken, mChannelId, taskId, callback);
    }

    @Override
    public int resumeAllEffects() {
        Trace.i("NERtcImpl", "resumeAllEffects");
        // Resumes each cached effect by its app id and returns 0 whatever each call returns.
        int size = mAudioEffectTasks.size();
        for (int i = 0; i < size; i++) {
            resumeEffect(mAudioEffectTasks.valueAt(i).externalId);
        }
        return 0;
    }

    @Override
    public int resumeAudioMixing() {
        Trace.i("NERtcImpl", "resumeAudioMixing");
        int error = 0;
        if (mAudioMixingTask != null && mRtcEngine != null) {
            mRtcEngine.resumeMixTask(mAudioMixingTask.taskId);
            mAudioMixingTask.paused = false;
        } else {
            Trace.e("NERtcImpl", "resumeAudioMixing failed AudioMixing not started");
            error = -500;
        }
        reportApiEvent("resumeAudioMixing", error, null);
        return error;
    }

    @Override
    public int resumeEffect(int effectId) {
        Trace.i("NERtcImpl", "resumeEffect: " + effectId);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "resumeEffect failed sdk uninitialized !");
            return -501;
        }
        RtcAudioTask task = mAudioEffectTasks.get(effectId);
        if (task == null) {
            Trace.e("NERtcImpl", "resumeEffect failed, effectId does not exist");
            return -400;
        } else {
            mRtcEngine.resumeMixTask(task.taskId);
            task.paused = false;
        }
        return 0;
    }

    @Override
    public int setAudioFocusMode(int type) {
        Trace.i("NERtcImpl", "setAudioFocusMode: " + type);
        // Returns -501 before init; otherwise the engine result is mapped.
        if (mRtcEngine == null) {
            return -501;
        }
        return engineCodeToRtcCode(mRtcEngine.setAudioFocusMode(type));
    }

    @Override
    public int setAudioFrameObserver(NERtcAudioFrameObserver observer) {
        Trace.i("NERtcImpl", "setAudioFrameObserver: " + observer);
        int error;
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setAudioFrameObserver failed sdk uninitialized");
            error = -501;
        } else {
            int res;
            // The wrapped filter is cached in mAudioFrameFilter and attached again after each
            // successful join, since leaveChannel detaches it.
            if (observer == null) {
                this.mAudioFrameFilter = null;
                res = mRtcEngine.setAudioFrameFilter(this.mAudioFrameFilter);
            } else {
                this.mAudioFrameFilter = NERtcLavaAudioAdapter.wrapObserver(observer);
                res = mRtcEngine.setAudioFrameFilter(this.mAudioFrameFilter);
            }
            error = engineCodeToRtcCode(res);
        }
        reportApiEvent("setAudioFrameObserver", error, null);
        return error;
    }

    @Override
    public int setAudioMixingPlaybackVolume(int volume) {
        Trace.i("NERtcImpl", "setAudioMixingPlaybackVolume: " + volume);
        // The volume is also stored in the task, so a looping mixing task is recreated with it.
        if (mAudioMixingTask != null && mRtcEngine != null) {
            mRtcEngine.setMixPlayVolume(mAudioMixingTask.taskId, sdkVolumeToLavaVolume(volume));
            mAudioMixingTask.playbackVolume = volume;
            return 0;
        } else {
            Trace.e("NERtcImpl", "setAudioMixingPlaybackVolume failed AudioMixing not started");
            return -500;
        }
    }

    @Override
    public int setAudioMixingPosition(long timeMS) {
        Trace.i("NERtcImpl", "setAudioMixingPosition: " + timeMS);
        // Seeks only when mixing is running, otherwise -500.
        if (mAudioMixingTask != null && mRtcEngine != null) {
            this.mRtcEngine.seekMixTask(this.mAudioMixingTask.taskId, timeMS);
            return 0;
        } else {
            Trace.e("NERtcImpl", "setAudioMixingPosition failed AudioMixing not started");
            return -500;
        }
    }

    @Override
    public int setAudioMixingSendVolume(int volume) {
        Trace.i("NERtcImpl", "setAudioMixingSendVolume: " + volume);
        if (mAudioMixingTask != null && mRtcEngine !=  null) {
            mRtcEngine.setMixSendVolume(mAudioMixingTask.taskId, sdkVolumeToLavaVolume(volume));
            mAudioMixingTask.sendVolume = volume;
            return 0;
        } else {
            Trace.e("NERtcImpl", "setAudioMixingSendVolume failed AudioMixing not started");
            return -500;
        }
    }

    @Override
    public int setAudioProfile(int profile, int scenario) {
        Trace.i("NERtcImpl", "setAudioProfile profile: " + profile + " scenario: " + scenario);
        mAudioProfile = new RtcAudioProfileParam();
        mAudioScenario = scenario;
        if (scenario == 0 && profile == 0) {
            mAudioProfile.setDefault(true);
            mAudioScenario = -1;
        }
        switch (scenario) {
            case 0:
            case 1:
                if (profile == 0) {
                    profile = 2;
                }
                mAudioProfile.setAudioEncodeMode(0);
                mAudioProfile.setAudioSource(7);
                mAudioProfile.setAudioStreamType(0);
                mAudioProfile.setAudioModeType(3);
                break;
            case 2:
                if (profile == 0) {
                    profile = 5;
                }
                mAudioProfile.setAudioEncodeMode(1);
                mAudioProfile.setAudioSource(0);
                mAudioProfile.setAudioStreamType(3);
                //媒体声音模式，参考android的AudioManager.mode
                mAudioProfile.setAudioModeType(0);
                break;
            default:
                Trace.w("NERtcImpl", "setAudioProfile scenario invalid: " + scenario + " so use default");
                if (profile == 0) {
                    profile = 2;
                }
                mAudioProfile.setAudioEncodeMode(0);
                mAudioProfile.setAudioSource(7);
                mAudioProfile.setAudioStreamType(0);
                mAudioProfile.setAudioModeType(3);
                break;
        }
        // The resolved profile is applied and reported; for example, scenario 2 with profile 0
        // reports profile 5.
        getAudioProfileParam(profile, mAudioProfile);
        updateAudioProfileParam();
        HashMap<String, Object> params = new HashMap<>();
        params.put("profile", profile);
        params.put("scenario", scenario);
        reportApiEvent("setAudioProfile", 0, params);
        return 0;
    }

    @Override
    public int setCameraExposurePosition(float x, float y) {
        Trace.i("NERtcImpl", "setCameraExposurePosition: " + x + "," + y);
        if (mRtcEngine != null) {
            try {
                if ((mStatus == STATUS_NONE || mStatus == STATUS_JOINED) && mRtcEngine.getCamera() != null) {
                    mRtcEngine.getCamera().setFocusAndMeteringCallback(this);
                    mRtcEngine.getCamera().setMeteringAreas(x, y);
                    if (!mUserSelf.isVideoStarted) {
                        if (mCameraParam == null) {
                            mCameraParam = new RtcCameraParam();
                        }
                        mCameraParam.exposureX = x;
                        mCameraParam.exposureY = y;
                    }
                    return 0;
                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "setCameraExposurePosition failed: " + e.getMessage());
            }
        }
        Trace.w("NERtcImpl", "setCameraExposurePosition: " + x + "," + y + " failed,camera not started");
        return -700;
    }

    @Override
    public int setCameraFocusPosition(float x, float y) {
        Trace.i("NERtcImpl", "setCameraFocusPosition: " + x + "," + y);
        if (mRtcEngine != null) {
            try {
                if ((mStatus == STATUS_NONE || mStatus == STATUS_JOINED) && mRtcEngine.getCamera() != null) {
                    mRtcEngine.getCamera().setFocusAndMeteringCallback(this);
                    mRtcEngine.getCamera().setFocusAreas(x, y);
                    if (!mUserSelf.isVideoStarted) {
                        if (mCameraParam == null) {
                            mCameraParam = new RtcCameraParam();
                        }
                        mCameraParam.focusX = x;
                        mCameraParam.focusY = y;
                    }
                    return 0;
                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "setCameraFocusPosition failed: " + e.getMessage());
            }
        }
        Trace.w("NERtcImpl", "setCameraFocusPosition: " + x + "," + y + " failed,camera not started");
        return -700;
    }

    @Override
    public int setCameraTorchOn(boolean isOn) {
        Trace.i("NERtcImpl", "setCameraTorchOn: " + isOn);
        if (mRtcEngine != null) {
            try {
                if ((mStatus == STATUS_NONE || mStatus == STATUS_JOINED) && mRtcEngine.getCamera() != null) {
                    if (!mUserSelf.isVideoStarted) {
                        if (mCameraParam == null) {
                            mCameraParam = new RtcCameraParam();
                        }
                        mCameraParam.isFlashOn = isOn;
                    }
                    return mRtcEngine.getCamera().setFlash(isOn);
                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "setCameraTorchOn: " + isOn + " failed: " + e.getMessage());
            }
        }
        return 0;
    }

    @Override
    public void setCameraZoomFactor(int factor) {
        Trace.i("NERtcImpl", "setCameraZoomFactor: " + factor);
        if (mRtcEngine != null) {
            try {
                if ((mStatus == STATUS_NONE || mStatus == STATUS_JOINED) && mRtcEngine.getCamera() != null) {
                    mRtcEngine.getCamera().setZoom(factor);
                    if (!mUserSelf.isVideoStarted) {
                        if (mCameraParam == null) {
                            mCameraParam = new RtcCameraParam();
                        }
                        mCameraParam.zoomValue = factor;
                    }
                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "setCameraZoomFactor: " + factor + " failed: " + e.getMessage());
            }
        }
    }

    @Override
    public int setChannelProfile(int profile) {
        Trace.i("NERtcImpl", "setChannelProfile: " + profile);
        if (profile == 1) {
            //切换到直播模式需要将默认的音频配置换成高品质音乐
            mAudioScenarioWhitChannelProfile = 2;
            mAudioProfileWhitChannelProfile = new RtcAudioProfileParam();
            mAudioProfileWhitChannelProfile.setAudioEncodeMode(1);
            mAudioProfileWhitChannelProfile.setAudioSource(0);
            mAudioProfileWhitChannelProfile.setAudioStreamType(3);
            mAudioProfileWhitChannelProfile.setAudioModeType(0);
            getAudioProfileParam(5, mAudioProfileWhitChannelProfile);
            Trace.w("NERtcImpl", "setChannelProfile to live mode so change default audio profile to high quality music");
        } else {
            mAudioScenarioWhitChannelProfile = -1;
            mAudioProfileWhitChannelProfile = null;
        }
        mChannelProfile = profile;
        updateAudioProfileParam();
        return 0;
    }

    @Override
    public int setEarbackVolume(int volume) {
        Trace.i("NERtcImpl", "setEarbackVolume: " + volume);
        if (mAudioEarBackTask != null && mRtcEngine != null) {
            mRtcEngine.setMixPlayVolume(mAudioEarBackTask.taskId, sdkVolumeToLavaVolume(volume));
        } else {
            Trace.e("NERtcImpl", "setEarbackVolume failed AudioMixing not started");
            return -500;
        }
        return 0;
    }

    @Override
    public int setEffectPlaybackVolume(int effectId, int volume) {
        Trace.i("NERtcImpl", "setEffectPlaybackVolume: " + effectId + " volume: " + volume);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setEffectPlaybackVolume failed sdk uninitialized !");
            return -501;
        }
        // Unknown ids give -400. The volume is cached on the task.
        RtcAudioTask task = mAudioEffectTasks.get(effectId);
        if (task == null) {
            Trace.e("NERtcImpl", "setEffectPlaybackVolume failed, effectId does not exist");
            return -400;
        }
        mRtcEngine.setMixPlayVolume(task.taskId, sdkVolumeToLavaVolume(volume));
        task.playbackVolume = volume;
        return 0;
    }

    @Override
    public int setEffectSendVolume(int effectId, int volume) {
        Trace.i("NERtcImpl", "setEffectSendVolume: " + effectId + " volume: " + volume);
        int code = 0;
        if (mRtcEngine == null) {
            code = -501;
            Trace.e("NERtcImpl", "setEffectSendVolume failed sdk uninitialized !");
        } else {
            RtcAudioTask task = mAudioEffectTasks.get(effectId);
            if (task == null) {
                Trace.e("NERtcImpl", "setEffectSendVolume failed, effectId does not exist");
                code = -400;
            } else {
                mRtcEngine.setMixSendVolume(task.taskId, sdkVolumeToLavaVolume(volume));
                task.sendVolume = volume;
            }
        }
        return code;
    }

    /**
     * 开启或关闭外部视频源
     *
     * @param enable
     */
    @Override
    public void setExternalVideoSource(boolean enable) {
        // Enabling creates the capturer at once, and a second enable only logs. Disabling releases
        // it and restores the local mirror. The flag is set under the lock so
        // pushExternalVideoFrame sees a consistent state.
        Trace.i("NERtcImpl", "setExternalVideoSource: " + enable);
        int code = 0;
        if (mRtcEngine == null) {
            code = -501;
            Trace.e("NERtcImpl", "setExternalVideoSource failed sdk uninitialized !");
        } else {
            synchronized (mExternalLock) {
                if (enable) {
                    if (mExternalCapturer != null) {
                        Trace.e("NERtcImpl", "externalVideoSource already enabled");
                    } else {
                        createExternalCapturer();
                    }
                } else {
                    releaseExternalCapturer();
                }
                mIsExternalVideoSource = enable;
            }
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("enable", enable);
        reportApiEvent("setExternalVideoSource", code, params);
    }

    /**
     * 设置本地视频配置
     *
     * @param videoConfig 视频配置
     * @return 0表示这个函数调用成功, 其他返回值表示这个函数调用失败
     */
    @Override
    public int setLocalVideoConfig(NERtcVideoConfig videoConfig) {
        // In multi mode a profile below 1 is raised to 1. Negative frame rate and bitrate minimums
        // and the bitrate are clamped to 0. Cached camera settings are dropped. Crop mode and
        // color format reach the engine now; the rest applies at the next video start.
        int code = 0;
        HashMap<String, Object> params = null;

        if (videoConfig == null) {
            code = -400;
            Trace.e("NERtcImpl", "setLocalVideoConfig: videoConfig = null");
        } else {
            Trace.i("NERtcImpl", "setLocalVideoConfig: " + videoConfig);
            mFrontCamera = videoConfig.frontCamera;
            mUserSelf.videoPubProfile = videoConfig.videoProfile;
            if (mMultiMode && mUserSelf.videoPubProfile < 1) {
                mUserSelf.videoPubProfile = 1;
            }

            if (videoConfig.minFramerate < 0) {
                videoConfig.minFramerate = 0;
            }
            if (videoConfig.minBitrate < 0) {
                videoConfig.minBitrate = 0;
            }
            if (videoConfig.bitrate < 0) {
                videoConfig.bitrate = 0;
            }
            mUserSelf.videoConfig = videoConfig;
            mCameraParam = null;
            if (mRtcEngine != null) {
                mRtcEngine.setVideoCropMode(videoConfig.videoCropMode);
                mRtcEngine.setVideoColorFormat(videoConfig.colorFormat);
            }

        }
        if (videoConfig != null) {
            params = new HashMap<>();
            params.put("videoProfile", videoConfig.videoProfile);
            params.put("frontCamera", videoConfig.frontCamera);
            params.put("videoCropMode", videoConfig.videoCropMode);
            params.put("videoColorFormat", videoConfig.colorFormat);
        }
        reportApiEvent("setLocalVideoConfig", code, params);
        return code;
    }

    /**
     * 设置引擎属性
     *
     * @param parameters RTCParameters 参数
     * @throws IllegalArgumentException
     */
    @Override
    public void setParameters(NERtcParameters parameters) throws IllegalArgumentException {

        // Only keys present in the parameters are applied. Some reach the engine at once (AEC,
        // AGC, NS, audio mix); others are read later by init or the join path. With no keys,
        // nothing changes except the stored raw parameters.
        if (parameters != null) {
            mRtcParameters = parameters.getRawParameters();
            if (mRtcParameters.keys().isEmpty()) {
                return;
            }
            if (mRtcParameters.containsKey("key_auto_subscribe_audio")) {
                mAutoSubscribeAudio = parameters.getBoolean(NERtcParameters.KEY_AUTO_SUBSCRIBE_AUDIO);
            }
            if (mRtcParameters.containsKey("key_video_local_preview_mirror")) {
                mLocalFrontPreviewMirror = parameters.getBoolean(NERtcParameters.KEY_VIDEO_LOCAL_PREVIEW_MIRROR);
            }
            if (mRtcParameters.containsKey("key_server_record_audio")) {
                mServerRecordAudio = parameters.getBoolean(NERtcParameters.KEY_SERVER_RECORD_AUDIO);
            }
            if (mRtcParameters.containsKey("key_server_record_video")) {
                mServerRecordVideo = parameters.getBoolean(NERtcParameters.KEY_SERVER_RECORD_VIDEO);
            }
            if (mRtcParameters.containsKey("key_server_record_speaker")) {
                mServerRecordSpeaker = parameters.getBoolean(NERtcParameters.KEY_SERVER_RECORD_SPEAKER);
            }
            if (mRtcParameters.containsKey("key_server_record_mode")) {
                mServerRecordMode = parameters.getInteger(NERtcParameters.KEY_SERVER_RECORD_MODE);
            }
            if (mRtcParameters.containsKey("key_video_encode_mode")) {
                // Hardware encoding is chosen only for the exact value "media_codec_hardware"; any
                // other string selects software.
                mHWEncode = "media_codec_hardware"
                        .equals(parameters.getString(NERtcParameters.KEY_VIDEO_ENCODE_MODE));
            }

            if (mRtcParameters.containsKey("key_video_decode_mode")) {
                mHWDecode = "media_codec_hardware"
                        .equals(parameters.getString(NERtcParameters.KEY_VIDEO_DECODE_MODE));
            }
            if (mRtcParameters.containsKey("key_publish_self_stream")) {
                mLiveMode = parameters.getBoolean(NERtcParameters.KEY_PUBLISH_SELF_STREAM);
            }
            if (mRtcParameters.containsKey("key_video_send_mode")) {
                mVideoPubMode = parameters.getInteger(NERtcParameters.KEY_VIDEO_SEND_MODE);
            }
            if (mRtcParameters.containsKey("key_data_encrypt_mode")) {
                mEncryptEnabled = mRtcParameters
                        .getBoolean("key_data_encrypt_mode");
            }
            if (mRtcParameters.containsKey("key_audio_bluetooth_sco")) {
                mAudioBluetoothSCO = mRtcParameters
                        .getBoolean("key_audio_bluetooth_sco");
            }
            if (mRtcParameters.containsKey("key_media_server_uri")) {
                mForceMediaServer = mRtcParameters.getString("key_media_server_uri");
            }
            if (mRtcParameters.containsKey("key_dispatcher_forwarded_ip")) {
                forwardIP = mRtcParameters.getString("key_dispatcher_forwarded_ip");
                Trace.i("NERtcImpl", "forward ip : " + forwardIP);
            }
            // 音频设置开关
            if (mRtcParameters.containsKey("key_audio_aec_enable")) {
                // A running engine gets the new AEC type at once: the compat type, 2 if absent,
                // when enabled, and 0 when disabled. The compat audio mode is applied too, -1 when
                // absent.
                mIsEnableAEC = mRtcParameters
                        .getBoolean("key_audio_aec_enable");
                if (mRtcEngine != null) {
                    int audioMode = Compat.adaptInt(CompatibleKey.KEY_AUDIO_MODE, -1);
                    int recordSource = Compat.adaptInt(CompatibleKey.KEY_AUDIO_RECORDER_SOURCE, -1);
                    int streamType = Compat.adaptInt(CompatibleKey.KEY_AUDIO_PLAYOUT_STREAM_TYPE, -1);
                    int aecType = Compat.adaptInt(CompatibleKey.KEY_AUDIO_AEC_TYPE, 2);
                    int engineAecType;
                    if (mIsEnableAEC) {
                        engineAecType = aecType;
                        mRtcEngine.setAecType(engineAecType, recordSource, streamType);
                    } else {
                        engineAecType = 0;
                        mRtcEngine.setAecType(engineAecType, recordSource, streamType);
                    }
                    mRtcEngine.setAudioMode(audioMode);
                }
            }
            if (mRtcParameters.containsKey("key_audio_agc_enable")) {
                mIsEnableAGC = mRtcParameters
                        .getBoolean("key_audio_agc_enable");
                if (mRtcEngine != null) {
                    // AGC type 0 when disabled, otherwise the compat type with 1 as default.
                    int agcType = 0;
                    if (mIsEnableAGC) {
                        agcType = Compat.adaptInt(CompatibleKey.KEY_AUDIO_AGC_TYPE, 1);
                    }
                    mRtcEngine.setAgcType(agcType);
                }
            }
            if (mRtcParameters.containsKey("key_audio_ns_enable")) {
                mIsEnableNS = mRtcParameters.getBoolean("key_audio_ns_enable");
                if (mRtcEngine != null) {
                    // NS type 0 when disabled, otherwise the compat type with 2 as default.
                    int nsType = 0;
                    if (mIsEnableNS) {
                        nsType = Compat.adaptInt(CompatibleKey.KEY_AUDIO_NS_TYPE, 2);
                    }
                    mRtcEngine.setNsType(nsType);
                }
            }
            if (mRtcParameters.containsKey("key_audio_external_audio_mix")) {
                mIsAudioMix = mRtcParameters.getBoolean("key_audio_external_audio_mix");
                if (mRtcEngine != null) {
                    mRtcEngine.setIsAudioMix(mIsAudioMix);
                }
            }
        }
    }

    /**
     * 设置播放音频数据回调格式, format 为 null 时重置
     *
     * @param format 回调格式
     * @return 错误码
     */
    @Override
    public int setPlaybackAudioFrameParameters(NERtcAudioFrameRequestFormat format) {
        Trace.i("NERtcImpl", "setPlaybackAudioFrameParameters: " + format);
        int code = 0;
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setPlaybackAudioFrameParameters failed sdk uninitialized");
            code = -501;
        } else {
            int result;
            // A null format sends a reset request instead of clearing the engine setting some
            // other way.
            if (format == null) {
                RTCAudioFrameRequestFormat resetFormat = new RTCAudioFrameRequestFormat();
                resetFormat.setReset(true);
                result = mRtcEngine.setPlaybackAudioFrameParameters(resetFormat);
            } else {
                result = mRtcEngine.setPlaybackAudioFrameParameters(NERtcLavaAudioAdapter.wrapReqFormat(format));
            }
            code = engineCodeToRtcCode(result);
        }

        HashMap<String, Object> params = null;
        if (format != null) {
            params = new HashMap<>();
            params.put("channels", format.getChannels());
            params.put("sampleRate", format.getSampleRate());
        }
        reportApiEvent("setPlaybackAudioFrameParameters", code, params);
        return code;
    }

    @Override
    public int setPlayoutDeviceMute(boolean muted) {
        Trace.i("NERtcImpl", "setPlayoutDeviceMute: " + muted);
        // The cached flag changes only when the engine accepts the mute.
        if (mRtcEngine == null) {
            return -501;
        }
        int code = mRtcEngine.setPlayoutDeviceMute(muted);
        if (code == 0) {
            mPlayoutMute = muted;
        }
        return engineCodeToRtcCode(code);
    }

    /**
     * 是否屏蔽麦克风音频
     *
     * @param muted true: 关闭麦克风 false: 开启麦克风
     * @return 错误码
     */
    @Override
    public int setRecordDeviceMute(boolean muted) {
        Trace.i("NERtcImpl", "setRecordDeviceMute: " + muted);
        // Same rule as playout mute: the cache follows only a successful engine call.
        if (mRtcEngine == null) {
            return -501;
        }
        int code = mRtcEngine.setRecordDeviceMute(muted);
        if (code == 0) {
            mRecordMute = muted;
        }
        return engineCodeToRtcCode(code);
    }

    /**
     * 设置采集音频数据回调格式, format 为 null 时重置
     *
     * @param format 回调格式
     * @return 错误码
     */
    @Override
    public int setRecordingAudioFrameParameters(NERtcAudioFrameRequestFormat format) {
        Trace.i("NERtcImpl", "setRecordingAudioFrameParameters: " + format);
        int code = 0;
        if (mRtcEngine == null) {
            code = -501;
            Trace.e("NERtcImpl", "setRecordingAudioFrameParameters failed sdk uninitialized");
        } else {
            int result;
            // A null format sends a reset request, as for playback.
            if (format == null) {
                RTCAudioFrameRequestFormat resetFormat = new RTCAudioFrameRequestFormat();
                resetFormat.setReset(true);
                result = mRtcEngine.setRecordingAudioFrameParameters(resetFormat);
            } else {
                result = mRtcEngine.setRecordingAudioFrameParameters(NERtcLavaAudioAdapter.wrapReqFormat(format));
            }
            code = engineCodeToRtcCode(result);
        }
        HashMap<String, Object> prarams = null;
        if (format != null) {
            prarams = new HashMap<>();
            prarams.put("channels", format.getChannels());
            prarams.put("sampleRate", format.getSampleRate());
        }
        reportApiEvent("setRecordingAudioFrameParameters", code, prarams);
        return code;
    }

    /**
     * 开启或关闭扬声器播放
     *
     * @param enable true：扬声器 false:听筒
     * @return 错误码
     */
    @Override
    public int setSpeakerphoneOn(boolean enable) {
        Trace.i("NERtcImpl", "setSpeakerphoneOn: " + enable);
        int code = 0;
        if (mRtcEngine != null) {
            // The cached flag is set even if the engine call fails. Reconnects and restorePhone
            // use it to set the speaker again.
            mUserSelf.isSpeakerphoneOn = enable;
            code = engineCodeToRtcCode(mRtcEngine.setSpeakerphoneOn(enable));
        } else {
            code = -501;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("enable", enable);
        reportApiEvent("setSpeakerphoneOn", code, params);
        return code;
    }

    /**
     * 设置传输质量回调
     *
     * @param observer
     */
    @Override
    public void setStatsObserver(NERtcStatsObserver observer) {
        // Stored only; statsToObserver reads it on each round and skips the round while it is
        // null.
        this.mStatsObserver = observer;
    }

    /**
     * 设置视频回调, callback 为 null 时取消
     *
     * @param callback         回调
     * @param isTextureSupport 是否以纹理形式回调
     */
    @Override
    public void setVideoCallback(NERtcVideoCallback callback, boolean isTextureSupport) {
        Trace.i("NERtcImpl", "setVideoCallback: " + callback);
        // Nothing happens before init. The filter runs on the engine's frame thread, converts each
        // frame and runs the app callback on the GL thread, blocking until it returns. A false
        // return from the app makes the filter return null.
        if (mRtcEngine != null) {
            if (callback == null) {
                mRtcEngine.setVideoFrameFilter(null);
            } else {
                mRtcEngine.setVideoFrameFilter(new IVideoFrameFilter() {
                    private NERtcVideoFrame mNERtcVideoFrame = null;
                    private VideoFrame mFilteredFrame = null;

                    @Override
                    public VideoFrame onVideoFrameFilter(VideoFrame frame) {
                        if (mEglHandler == null) {
                            HandlerThread videoThread = new HandlerThread("NERtcGLThread");
                            videoThread.start();
                            mEglHandler = new Handler(videoThread.getLooper());
                        }
                        if (mNERtcVideoFrame == null) {
                            mNERtcVideoFrame = new NERtcVideoFrame();
                        }
                        mNERtcVideoFrame.width = frame.getBuffer().getWidth();
                        mNERtcVideoFrame.height = frame.getBuffer().getHeight();
                        mNERtcVideoFrame.rotation = frame.getRotation();
                        mNERtcVideoFrame.timeStamp = frame.getTimestampNs();
                        // 内存优化,更新数组大小. Chroma planes round odd sizes up, as VideoFrameUtils packs them.
                        int byteSize = mNERtcVideoFrame.width * mNERtcVideoFrame.height
                                + (mNERtcVideoFrame.width + 1) / 2 * ((mNERtcVideoFrame.height + 1) / 2) * 2;
                        if (mNERtcVideoFrame.data == null || mNERtcVideoFrame.data.length < byteSize) {
                            mNERtcVideoFrame.data = new byte[byteSize];
                        }
                        mNERtcVideoFrame = VideoFrameUtils.getNeRTCVideoFrame(frame,
                            isTextureSupport,
                            mNERtcVideoFrame);
                        // A frame that cannot be converted is passed to the engine as null.
                        if (mNERtcVideoFrame == null) {
                            return null;
                        }
                        // 在 GL 线程上执行回调并等待结果
                        ThreadUtils.runOnThreadBlocking(mEglHandler, () -> {
                            if (mEglBase == null) {
                                mEglBase = EglBase.create(mRtcEngine.getEglSharedContext(), EglBase.CONFIG_PIXEL_BUFFER);
                                mEglBase.createDummyPbufferSurface();
                                mEglBase.makeCurrent();
                            }
                            boolean ret = callback.onVideoCallback(mNERtcVideoFrame);
                            if (!ret) {
                                mFilteredFrame = null;
                            } else {
                                // glFinish makes GL commands issued by the callback complete
                                // before the frame is handed back to the engine.
                                GLES20.glFinish();
                                mFilteredFrame = VideoFrameUtils.getWebRtcVideoFrame(mNERtcVideoFrame, frame);
                            }
                        });
                        return mFilteredFrame;
                    }
                });
            }
        }
    }

    /**
     * 设置本地视频画布, render 为 null 时释放
     *
     * @param render 渲染器 {@link IVideoRender}
     * @return 返回值错误码
     */
    @Override
    public int setupLocalVideoCanvas(IVideoRender render) {
        Trace.i("NERtcImpl", "setupLocalVideoCanvas: " + render);
        // Returns -501 before init. A null render unbinds the engine and releases the current
        // view. Otherwise the render is first detached from any other user, then initialized,
        // bound and mirrored only for the front camera with mirroring enabled.
        int code = 0;
        if (mRtcEngine == null) {
            return -501;
        }
        if (render == null) {
            mRtcEngine.setLocalVideoRender(null);
            releaseRender(mUserSelf.videoRender);
            return code;
        } else {
            checkRender(render, mUserSelf.userId);
            initRender(mUserSelf.userId, render);
            mUserSelf.videoRender = render;
            code = mRtcEngine.setLocalVideoRender(render);
            if (code == 0) {
                render.setMirror(mLocalFrontPreviewMirror && mFrontCamera);
            }
            return engineCodeToRtcCode(code);
        }
    }

    /**
     * 设置远端用户视频画布, render 为 null 时释放
     *
     * @param render 渲染器 {@link IVideoRender}
     * @param uid
     * @return 返回值错误码
     */
    @Override
    public int setupRemoteVideoCanvas(IVideoRender render, long uid) {
        Trace.i("NERtcImpl", "setupRemoteVideoCanvas uid: " + uid + " render: " + render);
        // Same pattern for a remote uid. A render for a uid not yet cached is still bound in the
        // engine but not stored, so tryReSubscribeVideo and the reconnect paths will not bind it
        // again. Remote views are never mirrored.
        int code = 0;
        if (mRtcEngine == null) {
            return -501;
        }
        if (render == null) {
            mRtcEngine.setRemoteVideoRender(null, uid);
            if (mUserSparseArray.get(uid) != null) {
                releaseRender(mUserSparseArray.get(uid).videoRender);
            }
            return code;
        } else {
            checkRender(render, uid);
            initRender(uid, render);
            if (mUserSparseArray.get(uid) != null) {
                mUserSparseArray.get(uid).videoRender = render;
            } else {
                Trace.w("NERtcImpl", "setupRemoteVideoCanvas but not find user uid: " + uid);
            }
            code = mRtcEngine.setRemoteVideoRender(render, uid);
            if (code == 0) {
                render.setMirror(false);
            }
            return engineCodeToRtcCode(code);
        }
    }

    /**
     * 启动音频转储
     *
     * @return 错误码
     */
    @Override
    public int startAudioDump() {
        Trace.i("NERtcImpl", "startAudioDump");
        int code = 0;
        if (mRtcEngine == null) {
            return -501;
        }
        // The flag is set before the engine call, so release uploads the dump directory even if
        // starting failed.
        mCalledAudioDump = true;
        code = mRtcEngine.startAudioDump(new File(mDumpPath, "nertc_audio.dump").getAbsolutePath(),0);
        return engineCodeToRtcCode(code);
    }

    // Stores the render frame rates reported for a user's view.
    public class NERtcRendererEvents implements RendererCommon.RendererEvents{

        /**
         * User this view belongs to; -1 or the local user id update mUserSelf.
         */
        public long uid;

        public NERtcRendererEvents(long uid) {
            this.uid = uid;
        }

        @Override
        public void onFirstFrameRendered() {

        }

        @Override
        public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {

        }

        @Override
        public void onReceivedFps(int toRenderFps) {
            RtcUserInfo userInfo = mUserSparseArray.get(uid);
            if (userInfo != null) {
                userInfo.toRenderFps = toRenderFps;
            } else if (uid == -1 || uid == mUserSelf.userId) {
                mUserSelf.toRenderFps = toRenderFps;
            }
        }

        @Override
        public void onRendererFps(int renderFps) {
            RtcUserInfo userInfo = mUserSparseArray.get(uid);
            if (userInfo != null) {
                userInfo.renderFps = renderFps;
            }else if (uid == -1 || uid == mUserSelf.userId) {
                mUserSelf.renderFps = renderFps;
            }
        }
    }

    @Override
    public int startAudioMixing(NERtcCreateAudioMixingOption option) {
        Trace.i("NERtcImpl", "startAudioMixing: " + option);
        int ret = 0;
        HashMap<String, Object> map = null;
        if (option == null || TextUtils.isEmpty(option.path)) {
            Trace.e("NERtcImpl", "startAudioMixing illegal argument !");
            ret = -400;
        }else if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "startAudioMixing failed sdk uninitialized !");
            ret = -501;
        }
        else if (mAudioMixingTask != null) {
            Trace.e("NERtcImpl", "startAudioMixing failed the previous audioMixing is not stopped yet");
            ret = -500;
        } else {
            RtcAudioTask audioTask = new RtcAudioTask();
            audioTask.type = 0;
            audioTask.path = option.path;
            audioTask.settingLoopCount = option.loopCount;
            audioTask.loopCount = option.loopCount;
            audioTask.looped = audioTask.loopCount <= 0;
            audioTask.playbackEnabled = option.playbackEnabled;
            audioTask.playbackVolume = option.playbackVolume;
            audioTask.sendEnabled = option.sendEnabled;
            audioTask.sendVolume = option.sendVolume;
            long taskId = mRtcEngine.createAudioMixTask(audioTask.type, audioTask.path, audioTask.sendEnabled, sdkVolumeToLavaVolume(audioTask.sendVolume), audioTask.playbackEnabled, sdkVolumeToLavaVolume(audioTask.playbackVolume));
            if(taskId < 0){
                Trace.e("NERtcImpl", "startAudioMixing failed: " + taskId);
                ret = (int)taskId;
            }else {
                audioTask.taskId = taskId;
                mRtcEngine.addMixTask(audioTask.taskId);
                mAudioMixingTask = audioTask;
                ret = 0;
                Trace.i("NERtcImpl", "startAudioMixing success");
            }

            // Option values are reported only when a task creation was attempted.
            map = new HashMap<>();
            map.put("loopCount", option.loopCount);
            map.put("playbackEnabled", option.playbackEnabled);
            map.put("playbackVolume", option.playbackVolume);
            map.put("sendEnabled", option.sendEnabled);
            map.put("sendVolume", option.sendVolume);
        }

        reportApiEvent("startAudioMixing", ret, map);
        return ret;
    }

    @Override
    public int startScreenCapture(int screenProfile, Intent mediaProjectionPermissionResultData, MediaProjection.Callback callback) {
        Trace.i("NERtcImpl", "startScreenCapture profile: " + screenProfile  + " intent: " + mediaProjectionPermissionResultData + " callback: " + callback);

        int ret = 0;
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "startScreenCapture sdk uninitialized");
            ret = -501;
        }else {
            if(screenProfile < 0 || screenProfile > 2) {
                Trace.w("NERtcImpl", "startScreenCapture profile illegal so use 1080P");
                screenProfile = 2;
            }
            stopLocalVideo();
            if (mRtcEngine.createScreenCastCapturer(mediaProjectionPermissionResultData, callback) == 0) {
                HardwareVideoEncoder.setScreenCast(true);
                mUserSelf.screenProfile = screenProfile2videoProfile(screenProfile);
            }
            ret = startLocalVideo();
            if(ret != 0){
                Trace.e("NERtcImpl", "startScreenCapture failed: " + ret);
                mUserSelf.screenProfile = -1;
            }
            ret = engineCodeToRtcCode(ret);
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("screenProfile", screenProfile);
        reportApiEvent("startScreenCapture", ret, map);
        return ret;
    }

    @Override
    public int startVideoPreview() {
        Trace.i("NERtcImpl", "startVideoPreview");

        if (mRtcEngine == null || mStatus == STATUS_JOINED) {
            Trace.w("NERtcImpl", "startVideoPreview ERR_INVALID_OPERATION");
            return -700;
        }

        mUserSelf.isVideoPreview = true;
        if (mIsExternalVideoSource) {
            createExternalCapturer();
        }

        int ret = mRtcEngine.startPreview(mFrontCamera, mUserSelf.videoPubProfile);
        return engineCodeToRtcCode(ret);
    }

    @Override
    public int stopAllEffects() {
        Trace.i("NERtcImpl", "stopAllEffects");
        // Each task is removed by its app id, and the map is cleared after the loop.
        int size = mAudioEffectTasks.size();
        for(int i = 0; i < size; i++){
            removeEffectMixTask(mAudioEffectTasks.valueAt(i).externalId);
        }
        mAudioEffectTasks.clear();
        return 0;
    }

    @Override
    public int stopAudioDump() {
        Trace.i("NERtcImpl", "stopAudioDump");
        // Returns -501 before init; the dump flag stays set, so release still uploads the dump
        // directory.
        if (mRtcEngine == null) {
            return -501;
        }
        return engineCodeToRtcCode(mRtcEngine.stopAudioDump());
    }

    @Override
    public int stopAudioMixing() {
        Trace.i("NERtcImpl", "stopAudioMixing");
        int ret = 0;
        // The engine task is removed and the cache cleared, after which a new startAudioMixing is
        // accepted.
        if(mAudioMixingTask != null && mRtcEngine != null){
            mRtcEngine.removeMixTask(mAudioMixingTask.taskId);
            mAudioMixingTask = null;
            ret = 0;
        }else {
            ret = -500;
            Trace.i("NERtcImpl", "stopAudioMixing failed AudioMixing not started");
        }
        reportApiEvent("stopAudioMixing", ret, null);
        return ret;
    }

    @Override
    public int stopEffect(int soundId) {
        Trace.i("NERtcImpl", "stopEffect: " + soundId);
        int ret = removeEffectMixTask(soundId);
        if(ret == 0){
            mAudioEffectTasks.remove(soundId);
        }
        return ret;
    }

    @Override
    public void stopScreenCapture() {
        Trace.i("NERtcImpl", "stopScreenCapture");

        int ret = 0;
        HardwareVideoEncoder.setScreenCast(false);

        if(mRtcEngine != null) {
            mRtcEngine.destroyScreenCastCapturer();
            stopLocalVideo();
            mUserSelf.screenProfile = -1;
        }else {
            ret = -501;
        }
        reportApiEvent("stopScreenCapture", ret, null);
    }

    @Override
    public int stopVideoPreview() {
        Trace.i("NERtcImpl", "stopVideoPreview");
        if (mRtcEngine == null || mStatus == STATUS_JOINED) {
            Trace.w("NERtcImpl", "stopVideoPreview ERR_INVALID_OPERATION");
            return -700;
        }
        if (mIsExternalVideoSource) {
            synchronized (mExternalLock) {
                releaseExternalCapturer();
            }
        }
        int ret = mRtcEngine.stopPreview();
        mUserSelf.isVideoPreview = false;
        return engineCodeToRtcCode(ret);
    }

    /**
     * The auto-subscribe flag is changed first. Each user's flag changes only when the engine
     * accepts the call. The returned code is the raw engine code of the last user processed, not
     * mapped, and 0 with no users.
     */
    @Override
    public int subscribeAllRemoteAudioStreams(boolean subscribe) {
        Trace.i("NERtcImpl", "subscribeAllRemoteAudioStream subscribe: " + subscribe);
        mAutoSubscribeAudio = subscribe;
        int size = mUserSparseArray.size();
        int engineRet = 0;
        for (int i = 0; i < size; i++) {
            RtcUserInfo userInfo = mUserSparseArray.valueAt(i);
            boolean audioSub = userInfo.isAudioSubscribed;
            if (subscribe) {
                engineRet = audioSub ? 0 : mRtcEngine.subscribeAudio(userInfo.userId);
            } else {
                engineRet = audioSub ? mRtcEngine.unsubscribeAudio(userInfo.userId) : 0;
            }
            if (engineRet == 0) {
                userInfo.isAudioSubscribed = subscribe;
            }

        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("subscribe", subscribe);
        reportApiEvent("subscribeAllRemoteAudioStreams", engineRet, map);

        return engineRet;
    }

    @Override
    public int subscribeRemoteAudioStream(long uid, boolean subscribe) {
        Trace.i("NERtcImpl", "subscribeRemoteAudioStream uid: " + uid + " subscribe: " + subscribe);
        int ret;

        // The flag is cached for known users; the engine is called only when that user's audio has
        // started, otherwise onUserAudioStart acts later. Unknown uids return 0 and change
        // nothing.
        if(!isValidStatus()){
            ret = -700;
            Trace.e("NERtcImpl", "subscribeRemoteAudioStream  ERR_INVALID_OPERATION");
        }else {
            ret = 0;
            RtcUserInfo userInfo = mUserSparseArray.get(uid);
            if (userInfo != null) {
                userInfo.isAudioSubscribed = subscribe;
                if (userInfo.isAudioStarted) {
                    FunctionEvent.commit(FunctionEvent.FUNCTION_AUDIO_SUB, subscribe, null, uid);
                    int engineRet = subscribe ? mRtcEngine.subscribeAudio(uid) : mRtcEngine.unsubscribeAudio(uid);
                    ret = engineCodeToRtcCode(engineRet);
                }

            }
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("subscribe", subscribe);
        reportApiEvent("subscribeRemoteAudioStream", ret, map);

        return ret;
    }

    @Override
    public int subscribeRemoteVideoStream(long uid, NERtcRemoteVideoStreamType type, boolean subscribe) {
        Trace.i("NERtcImpl", "subscribeRemoteVideoStream uid: " + uid + " streamType: " + type + " subscribe: " + subscribe);
        int engineRet = 0;
        int ret = 0;
        if(!isValidStatus()){
            Trace.e("NERtcImpl", "subscribeRemoteVideoStream ERR_INVALID_OPERATION");
            engineRet = -700;
        }else {
            RtcUserInfo userInfo = mUserSparseArray.get(uid);
            if (userInfo != null) {
                if (type == NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeLow) {
                    userInfo.videoSubProfile = 1;
                } else if (type == NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh) {
                    userInfo.videoSubProfile = userInfo.videoPubProfile;
                }

                userInfo.isVideoSubscribed = subscribe;

                if (userInfo.isVideoStarted) {
                    ret = userInfo.videoSubProfile;
                    String sourceId = userInfo.videoSourceId;
                    Trace.i("NERtcImpl", "subscribeRemoteVideoStream uid: " + uid + " profile: " + ret + " sourceId: " + sourceId);
                    engineRet = subscribe ? mRtcEngine.subscribeVideo(uid, ret, sourceId) : mRtcEngine.unsubscribeVideo(uid, sourceId);
                    engineRet = engineCodeToRtcCode(engineRet);
                    if(engineRet == 0 && subscribe && mUserSparseArray.get(uid) != null && mUserSparseArray.get(uid).videoRender != null){
                        initRender(uid, mUserSparseArray.get(uid).videoRender);
                        mRtcEngine.setRemoteVideoRender(mUserSparseArray.get(uid).videoRender, uid);
                    }
                    FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO_SUB, subscribe, String.valueOf(ret), uid);
                }

                if (!subscribe) {
                    IVideoRender render = userInfo.videoRender;
                    if(render instanceof NERtcVideoView){
                        ((NERtcVideoView) render).clearImage();
                    }
                }
            }
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        if(subscribe){
            map.put("streamType", type != null ? type.ordinal() : 0);
        }
        map.put("subscribe", subscribe);
        reportApiEvent("subscribeRemoteVideoStream", engineRet, map);

        return engineRet;
    }

    @Override
    public int switchCamera() {
        Trace.i("NERtcImpl", "switchCamera");
        int ret = 0;
        if(mRtcEngine != null) {
            if (mExternalCapturer != null) {
                String log = "switchCamera in externalVideoSource mode so cancel";
                Trace.w("NERtcImpl", log);
                return engineCodeToRtcCode(-5);
            }

            if (mUserSelf.screenProfile != -1) {
                String log = "switchCamera in screen capture mode so cancel";
                Trace.w("NERtcImpl", log);
                return engineCodeToRtcCode(-5);
            }

            if(mStatus == STATUS_JOINING){
                String log = "switchCamera on joining so cancel";
                Trace.w("NERtcImpl", log);
                return engineCodeToRtcCode(-5);
            }

            if (mStatus == STATUS_JOINED) {
                ret = mRtcEngine.switchCamera();
            }else {
                // Outside a call the preview is restarted with the other camera.
                mRtcEngine.stopPreview();
                ret = mRtcEngine.startPreview(!mFrontCamera, mUserSelf.videoPubProfile);
            }
            if(ret == 0){
                mFrontCamera = !mFrontCamera;
            }
            IVideoRender render = mUserSelf.videoRender;
            if (render != null) {
                mRtcEngine.setLocalVideoRender(render);
                render.setMirror(mLocalFrontPreviewMirror && mFrontCamera);
            }
            mCameraParam = null;
        }else {
            ret = -5;
        }
        return engineCodeToRtcCode(ret);
    }

    @Override
    public int updateLiveStreamTask(NERtcLiveStreamTaskInfo taskInfo, UpdateLiveTaskCallback callback) {
        // Both checks run, so p2p mode gives -700 even when the status is valid, and the helper
        // receives the code.
        int retCode = 0;
        if(!isValidStatus()){
            Trace.e("NERtcImpl", "updateLiveStreamTask  ERR_INVALID_OPERATION");
            retCode = -700;
        }
        if (!mMultiMode) {
            Trace.e("NERtcImpl", "updateLiveStreamTask  p2p mode");
            retCode = -700;
        }
        return LiveTaskHelper.updateLiveStreamTask(retCode, mRoomServerToken, mChannelId, taskInfo, callback);
    }

    @Override
    public void uploadSdkInfo() {
        Trace.i("NERtcImpl", "uploadSdkInfo");
        UploadFileRequest.commit(mOption.logDir, UploadType.LOG, GlobalRef.channelId, GlobalRef.localUid);
        if (mCalledAudioDump) {
            UploadFileRequest.commit(mDumpPath, UploadType.AUDIO_DUMP, GlobalRef.channelId, GlobalRef.localUid);
        }
    }

    public class MyPhoneStateListener extends PhoneStateListener{
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state){
                case TelephonyManager.CALL_STATE_IDLE:
                    if(mRtcEngine != null && mPhoneState != TelephonyManager.CALL_STATE_IDLE) {
                        Trace.i("NERtcImpl", "PhoneState Listener , call off, reset speakerphoneOn after 2000ms");
                        restorePhone(mPhoneState);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Trace.i("NERtcImpl", "PhoneState Listener , off hook : " + incomingNumber);
                    if(mRtcEngine != null && mUserSelf.isAudioStarted){
                        Trace.i("NERtcImpl", "PhoneState Listener , call off, stop audioDevice");
                        mRtcEngine.stopAudio();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Trace.i("NERtcImpl", "PhoneState Listener , ringing : " + incomingNumber);
                    break;
            }
            mPhoneState = state;
        }
    }

    // Rejoins the room with the next server parameters after the connection was lost.
    public class ReconnectRunnable implements Runnable{

        /**
         * Created only through postReconnectRunnable, so one instance is shared.
         */
        private ReconnectRunnable() {
        }

        @Override
        public void run() {
            if (mRtcEngine == null) {
                Trace.w("NERtcImpl", "ReconnectRunnable but mRtcEngine is null ");
                return;
            }
            if (mStatus != STATUS_REJOING) {
                NERtcCallbackEx eventHandler = getCallbackEx();
                if (eventHandler != null) {
                    Trace.i("NERtcImpl", "start reconnect call onReconnectingStart to app");
                    eventHandler.onReconnectingStart();
                }
            }
            // The index before updateServerParam is kept for the log, which shows both the used
            // and the next index.
            int currentIndex = tryServerIndex;
            updateServerParam();
            mStatus = STATUS_REJOING;
            mHasFailOver = true;
            int ret = mRtcEngine.joinRoom(mChannelId, String.valueOf(mChannelId), GlobalRef.localUid,
                    String.valueOf(GlobalRef.localUid), !mMultiMode);
            // Speaker routing is applied again after joinRoom, as in reJoinInternal.
            mRtcEngine.setSpeakerphoneOn(mUserSelf.isSpeakerphoneOn);
            Trace.i("NERtcImpl", "ReconnectRunnable " + " , use index : " + currentIndex + " , next index: " + tryServerIndex + ", count: " + tryCount + " , ret : " + ret);
            if (ret != 0 && isServerRetryUseUp()) {
                callOnDisconnect(30015);
            } else if (!isServerRetryUseUp()) {
                mReconnectStartTime = System.currentTimeMillis();
            }
            tryCount++;
        }
    }
}
